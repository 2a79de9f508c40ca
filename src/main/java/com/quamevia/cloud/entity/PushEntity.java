package com.quamevia.cloud.entity;

/**
 * A push from the cloud; its message type names the app it is for, and the broadcast action it is
 * delivered with ("com.quamevia.action.base_" + index).
 */
public class PushEntity {

    public enum CloudMsgType {
        GA_LBS(1);

        private final int index;

        CloudMsgType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
