package com.quamevia.galbs2.entity;

/**
 * The push of the watch activated at sale (SALE_ACTIVATE): only its sender is read.
 */
public class SaleActivatePushResp extends CommonPushResp {
}
