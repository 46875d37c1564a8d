package com.zenvonia.toodrive;

public final class R {

    private R() {}

    public static final class drawable {
        public static int car_hero = 0x7f050000;
        public static int ic_add = 0x7f050001;
        public static int ic_apps = 0x7f050002;
        public static int ic_back = 0x7f050003;
        public static int ic_bell = 0x7f050004;
        public static int ic_bolt = 0x7f050005;
        public static int ic_check = 0x7f050006;
        public static int ic_clock = 0x7f050007;
        public static int ic_close = 0x7f050008;
        public static int ic_cloud = 0x7f050009;
        public static int ic_down = 0x7f05000a;
        public static int ic_drag = 0x7f05000b;
        public static int ic_edit = 0x7f05000c;
        public static int ic_expand = 0x7f05000d;
        public static int ic_globe = 0x7f05000e;
        public static int ic_home = 0x7f05000f;
        public static int ic_keyboard = 0x7f050010;
        public static int ic_launcher_fg = 0x7f050011;
        public static int ic_next = 0x7f050012;
        public static int ic_pause = 0x7f050013;
        public static int ic_play = 0x7f050014;
        public static int ic_prev = 0x7f050015;
        public static int ic_refresh = 0x7f050016;
        public static int ic_settings = 0x7f050017;
        public static int ic_split = 0x7f050018;
        public static int ic_swap = 0x7f050019;
        public static int ic_up = 0x7f05001a;
        public static int qr_buy = 0x7f050027;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;

        private mipmap() {}
    }

    public static final class color {
        public static int ic_launcher_bg = 0x7f030006;

        private color() {}
    }

    public static final class xml {
        public static int automotive_app_desc = 0x7f0e0000;

        private xml() {}
    }

    public static final class string {
        public static int action_next_tile = 0x7f0b0000;
        public static int app_name = 0x7f0b0001;

        private string() {}
    }
}
