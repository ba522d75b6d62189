package com.teltevio.clientcore;

/**
 * The application settings read by the indexer; the host changes them in place.
 */
public class AppConfig {

    public static class ConfigValues {
        /** "en" or "fr": picks the analyzer and the language of the tag labels. */
        public String appLanguage = "en";
    }

    /**
     * One shared instance: a change to appLanguage is seen by every later reader, with no copy
     * taken.
     */
    private static final ConfigValues _configValues = new ConfigValues();

    public static ConfigValues getConfigValues() {
        return _configValues;
    }
}
