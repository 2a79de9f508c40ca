/*
 * Groups small enums that turn stored or received codes and locale tags into typed constants, each
 * with its own lookup method. The lookups fall back differently when nothing matches. The weather
 * and location lookups return a default constant, while the locale lookup returns null.
 */
package com.quamevia.galbs2.utils;

public class AppEnums {

    public enum WeatherType {
        Sunny(1), Clundy(2), Shower(3), Rain(4), Snow(5), CloudyDay(6), Thunder(7);

        int code;
        WeatherType(int code) {
            this.code = code;
        }
        /**
         * Matches the code against the literals 1 to 7, which repeat the constructor codes, so a
         * new constant needs both a code and a case here. Any other value, such as 0 or 9, leaves
         * the initial Sunny.
         */
        public static WeatherType fromCode(int code) {
            WeatherType weatherType = WeatherType.Sunny;
            switch (code) {
                case 1:
                    weatherType = WeatherType.Sunny;
                    break;

                case 2:
                    weatherType = WeatherType.Clundy;
                    break;

                case 3:
                    weatherType = WeatherType.Shower;
                    break;

                case 4:
                    weatherType = WeatherType.Rain;
                    break;

                case 5:
                    weatherType = WeatherType.Snow;
                    break;

                case 6:
                    weatherType = WeatherType.CloudyDay;
                    break;

                case 7:
                    weatherType = WeatherType.Thunder;
                    break;
            }
            return weatherType;
        }
    }

    public enum LocationMode {
        AGPS(0), GPS(1), WIFI(2);
        private int code;
        LocationMode(int value) {
            this.code = value;
        }

        /**
         * Only 1 and 2 are recognised. Zero, negatives and any other number all give AGPS, the
         * same constant as code 0.
         */
        public static LocationMode fromCode(int code) {
            LocationMode result = LocationMode.AGPS;
            if (1 == code) result = LocationMode.GPS;
            else if (2 == code) result = LocationMode.WIFI;
            return result;
        }

        /**
         * Wraps the name in parentheses, so GPS prints as "(GPS)" in string concatenation and
         * logs, while name() still gives the bare "GPS".
         */
        @Override
        public String toString() {
            return String.format("(%s)", this.name());
        }
    }

    public enum TitleMode {
        NoTitle,
        ExistTitle,
    }

    public enum Language {
        Chinese("zh-cn"),
        English("en-us"),
        Russian("ru-ru"),
        German("de-de"),
        French("fr-fr"),
        Spanish("es-es"),
        Portuguese("pt-pt"),
        Arabic("ar-eg"),
        SystemDefault("default");

        String localeTag;

        Language(String localeTag) {
            this.localeTag = localeTag;
        }

        /**
         * Compares exactly and case-sensitively, so "zh-CN" returns null. The tag of SystemDefault
         * is never tested, so "default" also returns null. A null argument throws
         * NullPointerException from equals.
         */
        public static Language fromLocaleTag(String localeTag) {
            return localeTag.equals(Language.Chinese.localeTag) ? Language.Chinese
                    : localeTag.equals(Language.English.localeTag) ? Language.English
                    : localeTag.equals(Language.Russian.localeTag) ? Language.Russian
                    : localeTag.equals(Language.German.localeTag) ? Language.German
                    : localeTag.equals(Language.French.localeTag) ? Language.French
                    : localeTag.equals(Language.Spanish.localeTag) ? Language.Spanish
                    : localeTag.equals(Language.Portuguese.localeTag) ? Language.Portuguese
                    : localeTag.equals(Language.Arabic.localeTag) ? Language.Arabic
                    : null;
        }
    }

}
