package com.quamevia.galbs2.entity;

/**
 * The list of operations the server keeps from this account.
 */
public class NoOperationCfg extends CommonResponse {
}
