// Stand-in for the AMap location SDK (com.amap.api.location, old weather API, not served by any
// registry): live weather. Only forecasts are answered here, so none is ever made.
package com.amap.api.location;

public class AMapLocalWeatherLive {
}
