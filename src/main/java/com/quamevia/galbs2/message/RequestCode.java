/*
 * Turns the module and command numbers of a packet header into enum constants and back. getCode
 * gives the number to write, and fromCode turns a number read from a header or a push's respType
 * back into its constant. Each constant's number is fixed in its declaration and held in a final
 * field, so neither enum has state that changes.
 */
package com.quamevia.galbs2.message;

/**
 * Codes of the packet header: the module a request goes to and the command it carries. A push
 * reply names its command by the same code (respType).
 */
public class RequestCode {

    /**
     * Module numbers run 1 to 6, and each one is the hundreds digit of its commands' codes below.
     */
    public enum ModuleType {
        SYSTEM_MANAGER(1),
        USER_MANAGER(2),
        SETTING(3),
        HEALTH(4),
        CARE(5),
        LOCATION(6);

        private final int code;

        ModuleType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Walks values() in declaration order and returns the first constant whose code matches,
         * so each call scans at most six constants.
         */
        public static ModuleType fromCode(int code) {
            for (ModuleType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            // A number no module has, such as 0 or 7, ends up here, so callers must check for null
            // before using the result.
            return null;
        }
    }

    /**
     * A command's code is its module's number times 100 plus its place in that module. For
     * example, TRACK_QUERY is 607, and 607 / 100 = 6 is LOCATION.
     */
    public enum CommandType {
        DEVICES_SOFTWARE_ALL_SETTING(101),
        DEVICES_SOFTWARE_ENABLE_MODULE(102),
        GET_NOOPERATION_LIST(103),
        CHECK_APP_UPDATE(104),
        LOGIN(201),
        ACTIVATE(202),
        UNBIND(203),
        SET_NICKNAME(204),
        AVATORICO(205),
        RETRIEVE_PASSWORD(206),
        RESET_PASSWORD(207),
        PUPIL_INFO_QUERY(208),
        ONLINE_STATE_QUERY(209),
        CONTACT_LIST_QUERY(210),
        GUARDIAN_LIST_QUERY(211),
        GUARDIAN_ADD(212),
        FRIEND_ADD(213),
        FRIEND_DELETE(214),
        INIT_MONITORED_INFO(215),
        SALE_ACTIVATE(216),
        VOICE_TALK(217),
        GUARDIAN_DELETE(218),
        GUARDIAN_CLEAR(219),
        SETTING_CONNECT_WIFI(301),
        SETTING_DISCONNECT_WIFI(302),
        SETTING_FRESH_WIFI_LIST(303),
        SETTING_INQUIRY_WIFI_LIST(304),
        SETTING_FRIEND_ON_OFF_INQUIRE(305),
        SETTING_FRIEND_ON_OFF_SET(306),
        SETTING_NOTIFICATION_TYPE_INQUIRE(307),
        SETTING_POWER_MODE_CFG_INQUIRE(308),
        SETTING_POWER_MODE_INQUIRE(309),
        SETTING_POWER_MODE_SWITCH(310),
        SETTING_TIMEQUANTUM_TYPE_INQUIRE(311),
        SETTING_TIME_ON_OFF_INQUIRE(312),
        SETTING_TIME_ON_OFF_SET(313),
        SETTING_TIME_SYNC_SWITCH(314),
        // the alarm receive type set (ModeMessage), beside its inquiry (307)
        SETTING_NOTIFICATION_TYPE_SET(315),
        HEALTH_BLOOD_ALARM(401),
        HEALTH_BLOOD_MOINITOR_SWITCH(402),
        HEALTH_BLOOD_SETTING_INQUIRE(403),
        HEALTH_PEDOMETER_SETTING_INQUIRE(404),
        HEALTH_PEDOMETER_SWITCH(405),
        HEALTH_SEDENTARY_SETTINT_INQUIRE(406),
        HEALTH_SEDENTARY_SWITCH(407),
        HEALTH_SLEEP_ALARM(408),
        HEALTH_SLEEP_SETTINT_INQUIRE(409),
        HEALTH_SLEEP_SWITCH(410),
        HEALTH_THERMOMETER_ALARM(411),
        HEALTH_THERMOMETER_SETTINT_INQUIRE(412),
        HEALTH_THERMOMETER_SWITCH(413),
        CARE_SOS(501),
        CARE_AGAINST_FALL_ALARM(502),
        CARE_AGAINST_FALL_ALARM_SWITCH(503),
        CARE_LOWER_BATTERY_ALARM(504),
        CARE_LOWER_BATTERY_SWITCH(505),
        CARE_CALL_REMINDER(506),
        CARE_ANTIHARASSMENT_LIST_INQUIRE(507),
        VOICE_MONITOR(508),
        RECORD_MONITOR(509),
        RECORD_MONITOR_SMS(510),
        CARE_ANTIHARASSMENT_PHONE_MODIFY(511),
        LOCATION(601),
        LOCATION_PUSH(602),
        LOCATION_SHARE(603),
        LOCATION_WEATHER(604),
        LOCATION_PHOTO_MINTOR(605),
        LOCATION_PHOTO_MINTOR_STATE(606),
        TRACK_QUERY(607),
        TRACK_SWITCH(608),
        ELETRONIC_FENCE_ALARM(609),
        ELETRONIC_FENCE_LIST_QUERY(610),
        // a fence added or changed (FencePacket / FenceNamePacket), or deleted by its id (NamePacket)
        ELETRONIC_FENCE_ADD(611),
        ELETRONIC_FENCE_MODIFY(612),
        ELETRONIC_FENCE_DELETE(613);

        /**
         * Unique across all constants, so fromCode cannot confuse two commands.
         */
        private final int code;

        CommandType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * The command of a code, or null for a code no command has.
         */
        public static CommandType fromCode(int code) {
            // A linear scan over every command on each call. values() hands back a fresh array
            // each time, so the scan cannot change the enum.
            for (CommandType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            // Returned for a code that is not listed, such as 105 or 616, even if its hundreds
            // digit names a real module.
            return null;
        }
    }
}
