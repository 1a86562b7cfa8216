// Stand-in for the AMap location SDK (com.amap.api.location, old weather API, not served by any
// registry): a weather forecast answer, the days in order, or an error.
package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

import java.util.List;

public class AMapLocalWeatherForecast {

	private final List<AMapLocalDayWeatherForecast> forecast;
	private final AMapLocException exception;

	AMapLocalWeatherForecast(List<AMapLocalDayWeatherForecast> forecast, AMapLocException exception) {
		this.forecast = forecast;
		this.exception = exception;
	}

	public List<AMapLocalDayWeatherForecast> getWeatherForecast() {
		return forecast;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
