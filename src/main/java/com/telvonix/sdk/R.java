package com.telvonix.sdk;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int tpf_is_tablet = 2130968578;

        private bool() {
        }
    }

    public static final class drawable {
        public static final int tpf_sdk_shap_edit_bg = 2131165298;
        public static final int tpf_sdk_shape_edit_finish_btn_bg = 2131165299;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_sendCallback = 2131230790;
        public static final int content = 2131230803;
        public static final int edit_layout = 2131230811;
        public static final int edit_text = 2131230813;
        public static final int et_value = 2131230816;
        public static final int finish_btn = 2131230822;
        public static final int ll_callbacks = 2131230844;
        public static final int ll_params = 2131230845;
        public static final int lv_callbacks = 2131230847;
        public static final int lv_params = 2131230848;
        public static final int root = 2131230869;
        public static final int sp_callback_type = 2131230889;
        public static final int toolbar = 2131230930;
        public static final int tpf_splash_img = 2131230933;
        public static final int tv_close = 2131230934;
        public static final int tv_key = 2131230935;
        public static final int tv_requirement = 2131230938;
        public static final int tv_title = 2131230939;

        private id() {
        }
    }

    public static final class layout {
        public static final int tpf_item_kv = 2131427381;
        public static final int tpf_layout_auto_check = 2131427382;
        public static final int tpf_sdk_fragment_input_dialog = 2131427383;
        public static final int tpf_sdk_splash = 2131427384;

        private layout() {
        }
    }

    public static final class raw {
        public static final int tpf_sdk_publicsuffixes = 2131558400;

        private raw() {
        }
    }

    public static final class style {
        public static final int TPF_SplashTheme = 2131689664;

        private style() {
        }
    }
}
