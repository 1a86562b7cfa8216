// Stand-in for the AMap location SDK (com.amap.api.location, old weather API, not served by any
// registry): weather requests. There is no weather service here: the forecast is the one the run
// gives in the system property crm.weather, in this form:
//
//   city;date,dayWeather,dayTemp,nightTemp[;date,dayWeather,dayTemp,nightTemp...]
//
// one part per day, first day first, dates as yyyy-MM-dd, temperatures in degrees Celsius without
// the unit, e.g. "Hangzhou;2024-05-01,Sunny,28,18;2024-05-02,Cloudy,25,17". When crm.weather is not
// set, the answer carries error code 1 and a message instead. Answers are delivered on the main
// thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	public static final int WEATHER_TYPE_FORECAST = 2;

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** Only forecasts are offered, so every request is answered with a forecast. */
	public void requestWeatherUpdates(int weatherType, final AMapLocalWeatherListener listener) {
		final AMapLocalWeatherForecast answer = forecast(System.getProperty("crm.weather"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeatherForecaseSearched(answer);
			}
		});
	}

	private static AMapLocalWeatherForecast forecast(String value) {
		List<AMapLocalDayWeatherForecast> days = new ArrayList<AMapLocalDayWeatherForecast>();
		if (value == null) {
			return new AMapLocalWeatherForecast(days, new AMapLocException(1, "no weather source (crm.weather is not set)"));
		}
		String[] parts = value.split(";");
		String city = parts[0];
		for (int i = 1; i < parts.length; i++) {
			String[] day = parts[i].split(",");
			days.add(new AMapLocalDayWeatherForecast(city, day[0], day[1], day[2], day[3]));
		}
		return new AMapLocalWeatherForecast(days, new AMapLocException(0, ""));
	}
}
