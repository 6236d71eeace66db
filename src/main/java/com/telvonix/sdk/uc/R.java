package com.telvonix.sdk.uc;

public final class R {

    public static final class drawable {
        public static final int tpf_sdk_shap_edit_bg = 0x7f070072;
        public static final int tpf_sdk_shape_edit_finish_btn_bg = 0x7f070073;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int tpf_item_kv = 0x7f0b0035;
        public static final int tpf_layout_auto_check = 0x7f0b0036;
        public static final int tpf_sdk_fragment_input_dialog = 0x7f0b0037;
        public static final int tpf_sdk_splash = 0x7f0b0038;

        private layout() {
        }
    }

    public static final class id {
        public static final int btn_sendCallback = 0x7f080046;
        public static final int content = 0x7f080053;
        public static final int edit_layout = 0x7f08005b;
        public static final int edit_text = 0x7f08005d;
        public static final int et_value = 0x7f080060;
        public static final int finish_btn = 0x7f080066;
        public static final int ll_callbacks = 0x7f08007c;
        public static final int ll_params = 0x7f08007d;
        public static final int lv_callbacks = 0x7f08007f;
        public static final int lv_params = 0x7f080080;
        public static final int root = 0x7f080095;
        public static final int sp_callback_type = 0x7f0800a9;
        public static final int toolbar = 0x7f0800d2;
        public static final int tpf_splash_img = 0x7f0800d5;
        public static final int tv_close = 0x7f0800d6;
        public static final int tv_key = 0x7f0800d7;
        public static final int tv_requirement = 0x7f0800da;
        public static final int tv_title = 0x7f0800db;

        private id() {
        }
    }

    public static final class raw {
        public static final int tpf_sdk_publicsuffixes = 0x7f0d0000;

        private raw() {
        }
    }

    public static final class bool {
        public static final int tpf_is_tablet = 0x7f040002;

        private bool() {
        }
    }

    public static final class style {
        public static final int TPF_SplashTheme = 0x7f0f00c0;

        private style() {
        }
    }

    private R() {
    }
}
