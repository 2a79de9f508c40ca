/*
 * Carries one int enable flag for each device software module, parsed from the server's JSON.
 * GalbsAllData.getHardwardConfig stores it, and getHdConfig reads it back.
 */
package com.quamevia.galbs2.entity;

/**
 * Enable flags of the device software modules, one field per module.
 */
public class HardwardConfig extends CommonResponse {

    /**
     * Public here, unlike the private constants in the other serializable classes.
     */
    public static final long serialVersionUID = -4451448101425081657L;
    public int dskgj;
    public int lyjk;
    public int twjk;
    public int czmm;
    public int jztx;
    public int smtx;
    public int jhy;
    public int sjdjy;
    public int pzjk;
    public int ftbj;
    public int yydj;
    public int rctx;
    public int txl;
    public int ssdw;
    public int ydjb;

    public int lyfd;
    public int wztq;
    public int ssgj;
    public int qlsz;
    public int wifi;
    public int xyjk;

    public int fsy;
    public int yyjk;

}
