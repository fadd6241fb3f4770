package com.obterex.bighunter;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int not_move_activity = 2130771995;

        private anim() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131034203;

        private color() {
        }
    }

    public static final class drawable {
        public static int rounded_dialog_background = 2131165378;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_id = 2131689501;
        public static int app_name = 2131689502;
        public static int btn_Cancel = 2131689514;
        public static int btn_NO = 2131689515;
        public static int btn_OK = 2131689516;
        public static int btn_Signin = 2131689517;
        public static int btn_YES = 2131689518;
        public static int etc_networkError_msg = 2131689545;
        public static int gameData_connectError_msg = 2131689549;
        public static int gameData_loadFaild_title = 2131689550;
        public static int gameData_saveFaild_title = 2131689551;
        public static int gameService_signinCanceled_msg = 2131689552;
        public static int gameService_signinFailed_msg = 2131689553;
        public static int gameService_signinFailed_title = 2131689554;
        public static int gameService_signinNeed_msg = 2131689555;
        public static int iap_connectError_msg = 2131689556;
        public static int iap_paymentAlready_msg = 2131689557;
        public static int iap_paymentCanceled_msg = 2131689558;
        public static int iap_paymentCompleted_msg = 2131689559;
        public static int iap_paymentFailed_msg = 2131689560;
        public static int iap_paymentPending_msg = 2131689561;
        public static int iap_paymentPending_title = 2131689562;
        public static int iap_restoreCompleted_msg = 2131689563;
        public static int iap_restoreFailed_msg = 2131689564;
        public static int iap_restoreLimit_msg = 2131689565;
        public static int iap_restoreNoRecord_msg = 2131689566;
        public static int package_name = 2131689581;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755013;
        public static int RoundedDialogTheme = 2131755181;
        public static int Style_AlertDialog = 2131755200;

        private style() {
        }
    }
}
