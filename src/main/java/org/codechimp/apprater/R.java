package org.codechimp.apprater;

public final class R {

    public static final class color {
        public static final int bg_default = 2131165205;
        public static final int black = 2131165204;
        public static final int gray_light = 2131165206;
    }

    public static final class drawable {
        public static final int default_app = 2130837644;
        public static final int rate_star_big_half = 2130837675;
        public static final int rate_star_big_off = 2130837676;
        public static final int rate_star_big_on = 2130837677;
        public static final int ratingbar = 2130837678;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230764;
        public static final int activity_vertical_margin = 2131230765;
        public static final int icon_margin_top = 2131230769;
        public static final int margin_btn = 2131230755;
        public static final int padding_icon_cham_than = 2131230766;
        public static final int padding_left_btn = 2131230768;
        public static final int padding_top_show_note = 2131230758;
        public static final int pading_gridview = 2131230759;
        public static final int pading_title = 2131230763;
        public static final int pading_top_icon = 2131230762;
        public static final int text_size_note = 2131230757;
        public static final int text_size_tilte = 2131230756;
        public static final int width_fragment = 2131230754;
        public static final int width_icon = 2131230767;
        public static final int with_btn = 2131230760;
        public static final int with_height_icon = 2131230761;
    }

    public static final class id {
        public static final int btn_container = 2131361929;
        public static final int btn_later_yes = 2131361954;
        public static final int btn_no = 2131361931;
        public static final int btn_rate_no = 2131361953;
        public static final int btn_yes = 2131361930;
        public static final int fragmentdialog = 2131361923;
        public static final int gridview = 2131361926;
        public static final int icon_more_app = 2131361967;
        public static final int id_set_itemmodel = 2131361799;
        public static final int id_setvewholder = 2131361798;
        public static final int line1 = 2131361927;
        public static final int line2 = 2131361925;
        public static final int ratingBar = 2131361952;
        public static final int ratingBarContainer = 2131361951;
        public static final int title_more_app = 2131361968;
        public static final int tv_note_more_app = 2131361924;
        public static final int tv_show_note = 2131361928;
    }

    public static final class layout {
        public static final int fragment_dialog = 2130903071;
        public static final int ratingbar = 2130903076;
        public static final int signle_more_app = 2130903078;
    }

    public static final class string {
        public static final int app_name = 2131427341;
        public static final int cancel_message = 2131427351;
        public static final int dialog_title = 2131427342;
        public static final int emty = 2131427353;
        public static final int later = 2131427345;
        public static final int no = 2131427349;
        public static final int no_thanks = 2131427346;
        public static final int note_more_app = 2131427350;
        public static final int rate = 2131427344;
        public static final int rate_message = 2131427343;
        public static final int rate_small = 2131427347;
        public static final int thanks_for_use = 2131427352;
        public static final int yes = 2131427348;
    }

    public static final class style {
        public static final int myRatingBar = 2131493008;
    }
}
