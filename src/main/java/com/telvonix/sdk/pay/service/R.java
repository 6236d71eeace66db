package com.telvonix.sdk.pay.service;

public final class R {
    //Suppresses default constructor, ensuring non-instantiability.
    private R() {    }

    public static final class style {
        private style() {    }
        public static final int TPFPayDialogCustom = 0x7f0f0180;
    }

    public static final class string {
        private string() {    }
        public static final int tpf_dialog_confirm_order = 0x7f0e00a7;
        public static final int tpf_dialog_confirm_order_back = 0x7f0e00a8;
        public static final int tpf_dialog_confirm_order_back_count_down = 0x7f0e00a9;
        public static final int tpf_dialog_confirm_order_title = 0x7f0e00aa;
    }

    public static final class layout {
        private layout() {    }
        public static final int tpf_dialog_confirm_order = 0x7f0b0102;
    }

    public static final class id {
        private id() {    }
        public static final int back_btn = 0x7f0800f2;
        public static final int loading = 0x7f0803c5;
        public static final int tilte = 0x7f0803d6;
    }

    public static final class drawable {
        private drawable() {    }
        public static final int tpf_pay_servcie_back_btn_bg = 0x7f07018b;
        public static final int tpf_pay_servcie_back_btn_normal = 0x7f07018c;
        public static final int tpf_pay_servcie_close_icon = 0x7f07018d;
        public static final int tpf_pay_servcie_dialog_bg = 0x7f07018e;
        public static final int tpf_pay_servcie_loading = 0x7f07018f;
        public static final int tpf_pay_service_back_btn_unable = 0x7f070190;
    }

    public static final class bool {
        private bool() {    }
        public static final int show_wait_dialog = 0x7f040005;
    }
}
