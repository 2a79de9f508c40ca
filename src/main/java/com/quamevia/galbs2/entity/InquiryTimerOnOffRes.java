package com.quamevia.galbs2.entity;

public class InquiryTimerOnOffRes extends CommonResponse
{
    /**
     * isTimeSwitch is an int flag. The on and off times stay as the strings received, with no
     * parsing or format check here.
     */
    public int isTimeSwitch;
    public String powerOnTime;// 定时开机时间
    public String powerOffTime;// 定时关机时间
    /**
     * Public field that also has a getter and setter, so callers may use either.
     */
    public int msgId;
    /**
     * @return the isTimeSwitch
     */
    public int getIsTimeSwitch()
    {
        return isTimeSwitch;
    }
    /**
     * @return the powerOnTime
     */
    public String getPowerOnTime()
    {
        return powerOnTime;
    }
    /**
     * @return the powerOffTime
     */
    public String getPowerOffTime()
    {
        return powerOffTime;
    }
    /**
     * @return the msgId
     */
    public int getMsgId()
    {
        return msgId;
    }
    /**
     * @param isTimeSwitch the isTimeSwitch to set
     */
    public void setIsTimeSwitch(int isTimeSwitch)
    {
        this.isTimeSwitch = isTimeSwitch;
    }
    /**
     * @param powerOnTime the powerOnTime to set
     */
    public void setPowerOnTime(String powerOnTime)
    {
        this.powerOnTime = powerOnTime;
    }
    /**
     * @param powerOffTime the powerOffTime to set
     */
    public void setPowerOffTime(String powerOffTime)
    {
        this.powerOffTime = powerOffTime;
    }
    /**
     * @param msgId the msgId to set
     */
    public void setMsgId(int msgId)
    {
        this.msgId = msgId;
    }
    
}
