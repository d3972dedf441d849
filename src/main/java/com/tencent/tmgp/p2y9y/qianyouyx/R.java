package com.tencent.tmgp.p2y9y.qianyouyx;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

            public static final int ic_launcher = 0x7f030010;
            public static final int pgame_privacy_border = 0x7f030017;
            public static final int pgame_privacy_btn = 0x7f030018;
    }

    public static final class dimen {
        private dimen() {}

            public static final int activity_horizontal_margin = 0x7f020000;
    }

    public static final class string {
        private string() {}

            public static final int pgame_sdk_error_default = 0x7f070079;
            /**  应用程序名称  */
            public static final int app_name = 0x7f070052;
            public static final int com_game_channel = 0x7f07005c;
            public static final int com_game_version = 0x7f070061;
            public static final int com_game_pvc = 0x7f07005f;
            public static final int com_game_name = 0x7f07005e;
            public static final int domain_host = 0x7f070065;
            public static final int com_game_token = 0x7f070060;
            public static final int com_pakage_num = 0x7f070062;
            public static final int qy_game_id = 0x7f07007a;

    }

    public static final class layout {
        private layout() {}

        public static final int pgame_privacy_show = 0x7f05000d;
        public static final int pgame_chat_show = 0x7f05000c;
    }

    public static final class id {
        private id() {}

        public static final int pgame_chat_ok = 0x7f04002a;
        public static final int pgame_pri_disagree = 0x7f04002d;
        public static final int pgame_chat_message = 0x7f040029;
        public static final int pgame_chat_title = 0x7f04002b;
        public static final int pgame_pri_message = 0x7f04002e;
        public static final int pgame_pri_agree = 0x7f04002c;
        public static final int pgame_pri_title = 0x7f04002f;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f080001;
        public static final int pgame_privacy_style = 0x7f080005;
        public static final int AppBaseTheme = 0x7f080000;
    }
}
