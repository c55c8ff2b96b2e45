// Stand-in for a weather forecast service (the code names none), in the wire format that
// WeatherRequestHandler describes. It answers GET /forecast?lat=<degrees>&lon=<degrees> from a data
// file of places (the default one is stubs/standin/weather.json): for the place nearest to the
// given point, its day's sunrise and sunset and its hourly temperatures (Fahrenheit) and icons,
// from the current hour in the place's own time zone on.
// Start: WeatherService.start(file) serves it on loopback and points the setting
// bits.weather.url at it; stop() ends it.
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class WeatherService extends LoopbackJsonService {

    private static final int FORECAST_HOURS = 12;

    /** One place of the data file; both lists hold 24 values, from midnight on. */
    private static class Place {
        String place;
        double latitude;
        double longitude;
        String zone;
        String sunrise;
        String sunset;
        double[] temperatures;
        String[] icons;
    }

    private final List<Place> mPlaces;

    private WeatherService(File placesFile) throws IOException {
        super("/forecast");
        try (Reader reader = new FileReader(placesFile)) {
            mPlaces = Arrays.asList(new Gson().fromJson(reader, Place[].class));
        }
    }

    public static WeatherService start(File placesFile) throws IOException {
        WeatherService service = new WeatherService(placesFile);
        System.setProperty("bits.weather.url", service.getUrl() + "/forecast");
        return service;
    }

    @Override
    Object answer(Map<String, String> parameters) {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(parameters.get("lat"));
            longitude = Double.parseDouble(parameters.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            throw new IllegalArgumentException("lat and lon must be numbers");
        }

        Place nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Place place : mPlaces) {
            double dLatitude = place.latitude - latitude;
            double dLongitude = (place.longitude - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLatitude * dLatitude + dLongitude * dLongitude;
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }

        Calendar hour = Calendar.getInstance(TimeZone.getTimeZone(nearest.zone));
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        int firstHour = hour.get(Calendar.HOUR_OF_DAY);
        List<Map<String, Object>> hourly = new ArrayList<>();
        for (int i = 0; i < FORECAST_HOURS; i++) {
            int hourOfDay = (firstHour + i) % 24;
            Map<String, Object> point = new HashMap<>();
            point.put("time", hour.getTimeInMillis() / 1000 + i * 3600L);
            point.put("temperature", nearest.temperatures[hourOfDay]);
            point.put("icon", nearest.icons[hourOfDay]);
            hourly.add(point);
        }

        Map<String, Object> forecast = new HashMap<>();
        forecast.put("sunrise", secondsToday(hour, nearest.sunrise));
        forecast.put("sunset", secondsToday(hour, nearest.sunset));
        forecast.put("hourly", hourly);
        return forecast;
    }

    /** The time of day "HH:mm" on the calendar's day, in seconds since the epoch. */
    private static long secondsToday(Calendar day, String time) {
        Calendar calendar = (Calendar) day.clone();
        String[] hourMinute = time.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        return calendar.getTimeInMillis() / 1000;
    }
}
