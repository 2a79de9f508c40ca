package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.dao.EleFence;

import java.util.List;

/**
 * Reply of the fence list query: the watch's fences.
 */
public class FetchFencesResp extends CommonResponse {

    private List<EleFence> items;

    public List<EleFence> getItems() {
        return items;
    }
}
