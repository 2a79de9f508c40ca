package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of SETTING_TIMEQUANTUM_TYPE_INQUIRE: the time periods in which the watch is disabled.
 * Handed to TimeQuantumActivity as an extra.
 */
public class InquiryTQDataResp extends CommonResponse {
    public List<TimeQuantum> items;

    public static class TimeQuantum implements Serializable {
        public String startTime;
        public String endTime;
    }
}
