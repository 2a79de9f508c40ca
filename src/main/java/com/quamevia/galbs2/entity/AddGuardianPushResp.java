package com.quamevia.galbs2.entity;

/**
 * The push of a guardian added to the watch (GUARDIAN_ADD): only its sender is read.
 */
public class AddGuardianPushResp extends CommonPushResp {
}
