package com.velsavio.framework;

public final class R {
    public static final class dimen {
        public static final int action_button_height = 0x7f060002;
        public static final int action_button_min_width = 0x7f060004;
        public static final int action_button_padding_horizontal = 0x7f060005;
        public static final int action_button_text_size = 0x7f060003;
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }
    public static final class drawable {
        public static final int bg_button_normal = 0x7f020001;
        public static final int bg_button_pressed = 0x7f020002;
        public static final int border_signed = 0x7f020003;
        public static final int border_unsign = 0x7f020004;
        public static final int btn_bg = 0x7f020005;
        public static final int btn_jiantoul = 0x7f020006;
        public static final int btn_jiantour = 0x7f020007;
        public static final int btn_normal = 0x7f020008;
        public static final int btn_pressed = 0x7f020009;
        public static final int button = 0x7f02000a;
        public static final int close = 0x7f02000d;
        public static final int dialog_bg = 0x7f020037;
        public static final int diamond = 0x7f020038;
        public static final int dot_focused = 0x7f020039;
        public static final int dot_normal = 0x7f02003a;
        public static final int ic_empty = 0x7f020040;
        public static final int ic_error = 0x7f020041;
        public static final int ic_launcher = 0x7f020042;
        public static final int ic_signed = 0x7f020043;
        public static final int ic_stub = 0x7f020044;
        public static final int ic_unsign = 0x7f020045;
        public static final int icon12 = 0x7f020047;
        public static final int light = 0x7f020049;
        public static final int loading1 = 0x7f02004a;
        public static final int loading2 = 0x7f02004b;
        public static final int loading3 = 0x7f02004c;
        public static final int material_card = 0x7f02004e;
        public static final int material_dialog_window = 0x7f02004f;
        public static final int progress_bg = 0x7f02005a;
        public static final int progress_bottom = 0x7f02005b;
        public static final int progress_top = 0x7f02005c;
        public static final int reward_boder_green = 0x7f02005e;
        public static final int reward_border_dark = 0x7f02005f;
        public static final int reward_border_font = 0x7f020060;
        public static final int window_bg = 0x7f020067;
    }
    public static final class id {
        public static final int btn_n = 0x7f0a002a;
        public static final int btn_p = 0x7f0a002b;
        public static final int buttonLayout = 0x7f0a0029;
        public static final int contentView = 0x7f0a0026;
        public static final int id_btn_know = 0x7f0a0022;
        public static final int id_cancel = 0x7f0a0001;
        public static final int id_dots_container = 0x7f0a0021;
        public static final int id_viewpager_container = 0x7f0a0020;
        public static final int image = 0x7f0a0023;
        public static final int imgloading = 0x7f0a0000;
        public static final int loading = 0x7f0a0024;
        public static final int material_background = 0x7f0a0025;
        public static final int message = 0x7f0a001c;
        public static final int message_content_root = 0x7f0a0027;
        public static final int message_content_view = 0x7f0a0028;
        public static final int title = 0x7f0a001a;
    }
    public static final class layout {
        public static final int cancel_dialog = 0x7f030000;
        public static final int gg_dialog_layout = 0x7f03000b;
        public static final int item_pager_image = 0x7f03000c;
        public static final int layout_material_dialog = 0x7f03000d;
    }
    public static final class string {
        public static final int _cancel = 0x7f070001;
        public static final int _i_know = 0x7f070003;
        public static final int app_name = 0x7f070000;
        public static final int descr_image = 0x7f070002;
    }
    public static final class style {
        public static final int ActionButton = 0x7f080003;
        public static final int AlertBar = 0x7f080005;
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int ConflictDisplay = 0x7f080004;
        public static final int Translucent_NoTitle = 0x7f080002;
    }
    public static final class color {
        public static final int card_background = 0x7f090000;
        public static final int card_shadow = 0x7f090001;
        public static final int lite_blue = 0x7f090002;
        public static final int window_background = 0x7f090003;
        public static final int black_de = 0x7f090004;
        public static final int small_icon_bg = 0x7f090005;
        public static final int LightTextColor = 0x7f090006;
    }
    public static final class anim {
        public static final int light_anim = 0x7f040000;
        public static final int loading_ainm = 0x7f040001;
    }
}
