package com.quamevia.galbs2.entity;

/**
 * 断开WiFi的结果: opStatus 1 when the watch left its network.
 */
public class DisconnectWifiPushResponse extends CommonPushResp {
}
