package cn.obdelor.kaito;

public final class R {
    public static final class anim {
        public static final int mn_fade_in=0x7f040000;
        public static final int mn_fade_in_and_out=0x7f040001;
        public static final int mn_fade_out=0x7f040002;
        public static final int mn_fade_out_quickly=0x7f040003;
        public static final int mn_notif_bar_appear=0x7f040004;
        public static final int mn_notif_bar_disappear=0x7f040005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_zone_normal=0x7f020000;
        public static final int btn_zone_pressed=0x7f020001;
        public static final int close=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int icon_game=0x7f020004;
        public static final int logintittle=0x7f020005;
        public static final int mobage_back=0x7f020006;
        public static final int mobage_back_focused=0x7f020007;
        public static final int mobage_back_out=0x7f020008;
        public static final int mobage_back_pressed=0x7f020009;
        public static final int mobage_back_state=0x7f02000a;
        public static final int mobage_close=0x7f02000b;
        public static final int mobage_close_android=0x7f02000c;
        public static final int mobage_close_focused=0x7f02000d;
        public static final int mobage_close_pressed=0x7f02000e;
        public static final int mobage_close_state=0x7f02000f;
        public static final int mobage_forward=0x7f020010;
        public static final int mobage_forward_focused=0x7f020011;
        public static final int mobage_forward_out=0x7f020012;
        public static final int mobage_forward_pressed=0x7f020013;
        public static final int mobage_forward_state=0x7f020014;
        public static final int mobage_game=0x7f020015;
        public static final int mobage_game_disabled=0x7f020016;
        public static final int mobage_game_focused=0x7f020017;
        public static final int mobage_game_out=0x7f020018;
        public static final int mobage_game_pressed=0x7f020019;
        public static final int mobage_game_state=0x7f02001a;
        public static final int mobage_gradation_background=0x7f02001b;
        public static final int mobage_home=0x7f02001c;
        public static final int mobage_home_focused=0x7f02001d;
        public static final int mobage_home_out=0x7f02001e;
        public static final int mobage_home_pressed=0x7f02001f;
        public static final int mobage_home_state=0x7f020020;
        public static final int mobage_loading=0x7f020021;
        public static final int mobage_logo_landscape=0x7f020022;
        public static final int mobage_logo_landscape_focused=0x7f020023;
        public static final int mobage_logo_landscape_pressed=0x7f020024;
        public static final int mobage_logo_landscape_state=0x7f020025;
        public static final int mobage_logo_portrait=0x7f020026;
        public static final int mobage_logo_portrait_focused=0x7f020027;
        public static final int mobage_logo_portrait_pressed=0x7f020028;
        public static final int mobage_logo_portrait_state=0x7f020029;
        public static final int mobage_mypage=0x7f02002a;
        public static final int mobage_mypage_disabled=0x7f02002b;
        public static final int mobage_mypage_focused=0x7f02002c;
        public static final int mobage_mypage_out=0x7f02002d;
        public static final int mobage_mypage_pressed=0x7f02002e;
        public static final int mobage_mypage_state=0x7f02002f;
        public static final int mobage_reload=0x7f020030;
        public static final int mobage_reload_focused=0x7f020031;
        public static final int mobage_reload_out=0x7f020032;
        public static final int mobage_reload_pressed=0x7f020033;
        public static final int mobage_reload_state=0x7f020034;
        public static final int mobage_splash=0x7f020035;
        public static final int mobage_splash_land=0x7f020036;
        public static final int mobage_zone=0x7f020037;
        public static final int translucent_background=0x7f020038;
    }
    public static final class id {
        public static final int back_button=0x7f080009;
        public static final int btn_login_close=0x7f080010;
        public static final int close_button=0x7f080005;
        public static final int dialog_title=0x7f080001;
        public static final int frameLayout1=0x7f080014;
        public static final int frame_black=0x7f08000d;
        public static final int frame_splash=0x7f08000e;
        public static final int gallery=0x7f080011;
        public static final int game_button=0x7f08000c;
        public static final int home_button=0x7f080008;
        public static final int indicatorContainer=0x7f080012;
        public static final int item=0x7f080013;
        public static final int itemWebView=0x7f080015;
        public static final int linear01=0x7f080002;
        public static final int linearLayout1=0x7f08000f;
        public static final int linearLayout2=0x7f080000;
        public static final int logo_button=0x7f080004;
        public static final int mypage_button=0x7f08000b;
        public static final int navi_bar_footer=0x7f080007;
        public static final int navi_bar_header=0x7f080003;
        public static final int progressBar1=0x7f080016;
        public static final int reload_button=0x7f08000a;
        public static final int web_view=0x7f080006;
    }
    public static final class layout {
        public static final int logindialog=0x7f030000;
        public static final int mobage=0x7f030001;
        public static final int mobage_black=0x7f030002;
        public static final int mobage_noimage_splash=0x7f030003;
        public static final int mobage_splash=0x7f030004;
        public static final int notification=0x7f030005;
        public static final int notification_item=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int dialog_tittle=0x7f060001;
        public static final int notification_dialog_tittle=0x7f060002;
    }
    public static final class style {
        public static final int Theme_Transparent=0x7f070000;
    }
    public static final class xml {
        public static final int market=0x7f050000;
    }
}
