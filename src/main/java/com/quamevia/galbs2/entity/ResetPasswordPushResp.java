package com.quamevia.galbs2.entity;

/**
 * The push of the account's password reset (RESET_PASSWORD): only its sender is read.
 */
public class ResetPasswordPushResp extends CommonPushResp {
}
