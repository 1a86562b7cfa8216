// Stand-in for the AMap location SDK (com.amap.api.location, old weather API, not served by any
// registry): receives weather answers (the misspelt name is the SDK's).
package com.amap.api.location;

public interface AMapLocalWeatherListener {

	void onWeatherLiveSearched(AMapLocalWeatherLive weatherLive);

	void onWeatherForecaseSearched(AMapLocalWeatherForecast weatherForecast);
}
