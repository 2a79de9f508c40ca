/*
 * Nine fixed item constants; their ordinals follow this declaration order.
 */
package com.quamevia.galbs2.utils;

/**
 * 主页顶部菜单
 */
public class MainMenu {

    /**
     * 菜单项
     */
    public enum Item {
        LOCATION, TRACE, FENCE, CHAT, PHOTO_MONITOR, NO_CALL, RECORD_MONITOR, CALL, REAL_TIME_MONITOR
    }
}
