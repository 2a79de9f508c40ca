package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.util.Date;

/**
 * Fields shared by the push replies. Subclasses add their own payload.
 */
public class CommonPushResp
{
    private int msgId;
    private int respType;
    private int battery;
    /**
     * serverTime is a Date here, while CheckUpdateResponse keeps serverTime as a String.
     */
    private Date serverTime;
    private String sender;
    private int opStatus;
    /**
     * opStatus and isResp are plain ints, not booleans, so compare them numerically.
     */
    private int isResp;
    /**
     * @return the msgId
     */
    public int getMsgId()
    {
        return msgId;
    }
    
    /**
     * Converts respType, not a separate request field, through CommandType.fromCode. getRespType
     * returns the raw code.
     */
    public CommandType getRequestType()
    {
        return CommandType.fromCode(respType);
    }
    
    /**
     * @return the respType
     */
    public int getRespType()
    {
        return respType;
    }
    /**
     * @return the battery
     */
    public int getBattery()
    {
        return battery;
    }
    /**
     * @return the serverTime
     */
    public Date getServerTime()
    {
        return serverTime;
    }
    /**
     * @return the sender
     */
    public String getSender()
    {
        return sender;
    }
    /**
     * @return the opStatus
     */
    public int getOpStatus()
    {
        return opStatus;
    }
    /**
     * @param msgId the msgId to set
     */
    public void setMsgId(int msgId)
    {
        this.msgId = msgId;
    }
    /**
     * @param respType the respType to set
     */
    public void setRespType(int respType)
    {
        this.respType = respType;
    }
    /**
     * @param battery the battery to set
     */
    public void setBattery(int battery)
    {
        this.battery = battery;
    }
    /**
     * @param serverTime the serverTime to set
     */
    public void setServerTime(Date serverTime)
    {
        this.serverTime = serverTime;
    }
    /**
     * @param sender the sender to set
     */
    public void setSender(String sender)
    {
        this.sender = sender;
    }
    /**
     * @param opStatus the opStatus to set
     */
    public void setOpStatus(int opStatus)
    {
        this.opStatus = opStatus;
    }
    /**
     * @return the isResp
     */
    public int getIsResp()
    {
        return isResp;
    }
    /**
     * @param isResp the isResp to set
     */
    public void setIsResp(int isResp)
    {
        this.isResp = isResp;
    }
}
