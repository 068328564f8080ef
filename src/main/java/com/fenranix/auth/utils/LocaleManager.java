package com.fenranix.auth.utils;

import java.util.Locale;

/** The SDK's language: 0 follows the device, 1 Traditional Chinese, 2 English. */
public class LocaleManager {
    private static int language;

    public static void setLanguage(int language) {
        LocaleManager.language = language;
    }

    public static boolean isTWLanguage() {
        return language == 1 || language == 0 && Locale.getDefault().toLanguageTag().matches("zh-(Hant|TW|HK|MO).*");
    }
}
