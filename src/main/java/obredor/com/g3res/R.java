package obredor.com.g3res;

public final class R {
    public static final class color {
        public static final int colorAccent = 0x7f0c0019;

        public static final int colorPrimary = 0x7f0c001a;

        public static final int colorPrimaryDark = 0x7f0c001b;
    }

    public static final class drawable {
        public static final int loading_splash = 0x7f0200b5;
    }

    public static final class string {
        /** ALTAMOB */

        public static final int altamob_app_key = 0x7f080040;

        public static final int app_client_name = 0x7f080041;

        public static final int app_name = 0x7f080042;

        /** app id */

        public static final int duapp_app_id = 0x7f080047;

        public static final int duapp_provider = 0x7f080048;

        /** app id */

        public static final int facebook_app_id = 0x7f0800af;

        /** umeng app id */

        public static final int umeng_app_id = 0x7f0800c4;

        public static final int umeng_message_secret = 0x7f0800c5;
    }

    public static final class style {
        public static final int AppThemeNoActionBar = 0x7f0a00af;

        /** 全屏 */

        public static final int FullScreen = 0x7f0a00e1;

        /** Theme for the splash screen. */

        public static final int SplashTheme = 0x7f0a00f0;
    }
}
