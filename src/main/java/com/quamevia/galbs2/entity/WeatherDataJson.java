package com.quamevia.galbs2.entity;

import java.util.List;

/**
 * A forecast: status "success" and error 0 when it holds data; the place, PM2.5 and the days,
 * today first.
 */
public class WeatherDataJson {
    private String status;
    private int error;
    private WeatherSum weatherSum;

    public String getStatus() {
        return status;
    }

    public int getError() {
        return error;
    }

    public WeatherSum getWeatherSum() {
        return weatherSum;
    }

    public static class WeatherSum {
        private String currentCity;
        private String pm25;
        private List<Day> weatherData;

        public String getCurrentCity() {
            return currentCity;
        }

        public String getpm25() {
            return pm25;
        }

        public List<Day> getWeatherData() {
            return weatherData;
        }
    }

    /**
     * One day. weatherType 0 means the type is derived from the weather text.
     */
    public static class Day {
        private String date;
        private String weather;
        private String temperature;
        private int weatherType;

        public String getDate() {
            return date;
        }

        public String getWeather() {
            return weather;
        }

        public String getTemperature() {
            return temperature;
        }

        public int getWeatherType() {
            return weatherType;
        }
    }
}
