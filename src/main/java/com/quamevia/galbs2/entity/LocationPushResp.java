package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.dao.Track;

import java.util.List;

public class LocationPushResp extends CommonPushResp
{
    private int locationType;
    /**
     * Stays null unless set. locationType is kept as the raw int.
     */
    private List<Track> datas;
    /**
     * @return the locationType
     */
    public int getLocationType()
    {
        return locationType;
    }
    /**
     * @param locationType the locationType to set
     */
    public void setLocationType(int locationType)
    {
        this.locationType = locationType;
    }
    /**
     * @return the datas
     */
    public List<Track> getDatas()
    {
        return datas;
    }
    /**
     * @param datas the datas to set
     */
    public void setDatas(List<Track> datas)
    {
        this.datas = datas;
    }

}
