package com.quamevia.galbs2.entity;

/**
 * Push of LOCATION_WEATHER: the forecast the watch fetched for its place.
 */
public class WeatherPushResp extends CommonPushResp {
    private WeatherDataJson weatherData;

    public WeatherDataJson getWeatherData() {
        return weatherData;
    }
}
