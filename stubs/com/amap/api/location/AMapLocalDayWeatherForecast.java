// Stand-in for the AMap location SDK (com.amap.api.location, old weather API, not served by any
// registry): the forecast of one day.
package com.amap.api.location;

public class AMapLocalDayWeatherForecast {

	private final String city;
	private final String date;
	private final String dayWeather;
	private final String dayTemp;
	private final String nightTemp;

	AMapLocalDayWeatherForecast(String city, String date, String dayWeather, String dayTemp, String nightTemp) {
		this.city = city;
		this.date = date;
		this.dayWeather = dayWeather;
		this.dayTemp = dayTemp;
		this.nightTemp = nightTemp;
	}

	public String getCity() {
		return city;
	}

	public String getDate() {
		return date;
	}

	public String getDayWeather() {
		return dayWeather;
	}

	public String getDayTemp() {
		return dayTemp;
	}

	public String getNightTemp() {
		return nightTemp;
	}
}
