package com.dravatia.spotsdk;

public final class R {

    public static final class dimen {
        public static final int padding_large = 2131230722;
        public static final int padding_medium = 2131230721;
        public static final int padding_small = 2131230720;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837578;
    }

    public static final class id {
        public static final int bt_state = 2131296314;
        public static final int connected_device = 2131296315;
        public static final int scrollView1 = 2131296285;
    }

    public static final class layout {
        public static final int activity_debug = 2130903046;
    }

    public static final class string {
        public static final int app_name = 2131034147;
        public static final int contact_group_label = 2131034156;
        public static final int debug_bt_state = 2131034151;
        public static final int debug_bt_state_off = 2131034152;
        public static final int debug_bt_state_on = 2131034153;
        public static final int debug_connected_device_label = 2131034154;
        public static final int debug_no_device = 2131034155;
        public static final int hello_world = 2131034148;
        public static final int menu_settings = 2131034149;
        public static final int message_label = 2131034157;
        public static final int mode_label = 2131034158;
        public static final int no_mode_label = 2131034159;
        public static final int send = 2131034160;
        public static final int title_activity_debug = 2131034150;
    }

    public static final class style {
        public static final int AppTheme = 2130968581;
        public static final int debug_button = 2130968583;
        public static final int debug_label = 2130968582;
    }
}
