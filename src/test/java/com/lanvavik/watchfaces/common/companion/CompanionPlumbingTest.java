package com.lanvavik.watchfaces.common.companion;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.CallLog;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.lanvavik.clockwise.common.permissions.PermissionRequestItem;
import com.lanvavik.clockwise.common.permissions.PermissionsActivity;
import com.lanvavik.clockwise.wearable.permissions.PermissionsRequest;
import com.lanvavik.clockwise.wearable.permissions.PermissionsRequestor;
import com.lanvavik.clockwise.wearable.permissions.PermissionsResponse;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.common.wearable.data.CompanionClient;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;
import com.lanvavik.watchfaces.common.wearable.data.stocks.StocksClient;
import com.lanvavik.watchfaces.common.wearable.data.stocks.StocksModel;
import com.lanvavik.watchfaces.common.wearable.data.weather.WeatherClient;
import com.lanvavik.watchfaces.common.wearable.data.weather.WeatherModel;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.lanvavik.watchfaces.common.weather.WeatherData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import standin.CallLogProvider;
import standin.GmailLabelsProvider;
import standin.WeatherService;
import standin.YqlQuoteService;

import static com.lanvavik.watchfaces.common.MainLooper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch's data requests, through the phone's BitsCompanionService and its stand-in sources,
 * back to the watch-side listener; and the permission requests the watch sends the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionPlumbingTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApplication;
    private CompanionClient mCompanionClient;

    /** Records what a watch data client hands on. */
    private static class Answers<T> implements WatchDataListener<T> {
        T mModel;
        Boolean mPermissionGranted;

        @Override
        public void onWatchDataUpdated(T model) {
            mModel = model;
        }

        @Override
        public void onPermissionGranted() {
            mPermissionGranted = true;
        }

        @Override
        public void onPermissionDenied() {
            mPermissionGranted = false;
        }
    }

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        mCompanionClient = new CompanionClient("bits_handle_data_requests", mApplication);
    }

    @After
    public void tearDown() {
        mCompanionClient.onDestroy();
    }

    @Test
    public void batteryRequestAnswersThePhoneLevel() throws Exception {
        mApplication.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));

        DataMap data = request(MessageMediator.BATTERY);

        assertEquals(74, data.getInt(BitsDataKey.BATTERY_PHONE_LEVEL.toString()));
    }

    @Test
    public void missedCallsRequestNeedsTheCallLogPermissionAndAnswersNewMissedCalls() throws Exception {
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
        insertCall("555-0100", "Ada", 1000, CallLog.Calls.MISSED_TYPE, 1);
        insertCall("555-0101", null, 3000, CallLog.Calls.MISSED_TYPE, 1);
        insertCall("555-0102", "Bob", 4000, CallLog.Calls.INCOMING_TYPE, 1);
        insertCall("555-0103", "Cy", 5000, CallLog.Calls.MISSED_TYPE, 0);

        Answers<DataMap> denied = new Answers<>();
        mCompanionClient.request(MessageMediator.MISSED_CALLS, new DataMap(), true, denied);
        waitFor(() -> denied.mPermissionGranted != null);
        assertEquals(false, denied.mPermissionGranted);
        assertNull(denied.mModel);

        shadowOf(mApplication).grantPermissions(Manifest.permission.READ_CALL_LOG);
        DataMap data = request(MessageMediator.MISSED_CALLS);

        assertEquals(2, data.getInt(BitsDataKey.MISSED_CALLS_COUNT.toString()));
        assertEquals("555-0101", data.getString(BitsDataKey.MISSED_CALLS_CONTACT.toString()));
        assertEquals(3000, data.getLong(BitsDataKey.MISSED_CALLS_TIME.toString()));
    }

    @Test
    public void openCallLogMessageOpensThePhoneCallLog() throws Exception {
        GoogleApiClient watch = new GoogleApiClient.Builder(mApplication).addApi(Wearable.API).build();
        Wearable.MessageApi.sendMessage(watch, Wearable.NodeApi.getConnectedNodes(watch).await().getNodes().get(0).getId(),
                "/calls_open_call_log", null);

        waitFor(() -> shadowOf(mApplication).peekNextStartedActivity() != null);
        Intent callLog = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, callLog.getAction());
        assertEquals(CallLog.Calls.CONTENT_TYPE, callLog.getType());
    }

    @Test
    public void unreadEmailRequestAnswersTheInboxOfEachGoogleAccount() throws Exception {
        Robolectric.buildContentProvider(GmailLabelsProvider.class).create("com.google.android.gm");
        shadowOf(AccountManager.get(mApplication)).addAccount(new Account("ada@example.com", "com.google"));
        shadowOf(AccountManager.get(mApplication)).addAccount(new Account("bob@example.com", "com.google"));
        shadowOf(mApplication).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                "com.google.android.gm.permission.READ_CONTENT_PROVIDER");
        insertLabel("ada@example.com", "^i", 3);
        insertLabel("ada@example.com", "^t", 9);
        insertLabel("bob@example.com", "^i", 4);

        DataMap data = request(MessageMediator.UNREAD_EMAIL);

        assertEquals(Arrays.asList("ada@example.com", "bob@example.com"),
                data.getStringArrayList(BitsDataKey.UNREAD_EMAIL_ADDRESSES.toString()));
        assertEquals(Arrays.asList(3, 4), data.getIntegerArrayList(BitsDataKey.UNREAD_EMAIL_COUNTS.toString()));
        assertEquals(7, data.getInt(BitsDataKey.UNREAD_EMAIL_TOTAL_COUNT.toString()));
    }

    @Test
    public void stocksClientGetsTheQuoteOfAKnownSymbolAndNoneForAnUnknownOne() throws Exception {
        YqlQuoteService service = YqlQuoteService.start(write("quotes.json",
                "[{\"Symbol\": \"ACME\", \"LastTradePriceOnly\": \"12.50\", \"Change\": \"-0.25\"}]"));
        try {
            Answers<StocksModel> answers = new Answers<>();
            StocksClient client = new StocksClient(new WatchDataContext(mApplication, null), answers, mCompanionClient);

            client.requestStockQuote("acme", true);
            waitFor(() -> answers.mModel != null);
            Map<?, ?> quote = new Gson().fromJson(new Gson().toJson(answers.mModel.getQuote()), Map.class);
            assertEquals("12.50", quote.get("LastTradePriceOnly"));
            assertEquals("-0.25", quote.get("Change"));

            answers.mModel = null;
            client.requestStockQuote("NOPE", true);
            waitFor(() -> answers.mModel != null);
            assertNull(answers.mModel.getQuote());
        } finally {
            service.stop();
        }
    }

    @Test
    public void weatherClientGetsTheForecastOfTheNearestPlaceToThePhone() throws Exception {
        StringBuilder temperatures = new StringBuilder();
        for (int hour = 0; hour < 24; hour++) {
            temperatures.append(hour == 0 ? "" : ",").append(40 + hour);
        }
        String rainy = "[\"rain\"" + new String(new char[23]).replace("\0", ",\"rain\"") + "]";
        WeatherService service = WeatherService.start(write("weather.json", "["
                + "{\"place\": \"Near\", \"latitude\": 10, \"longitude\": 10, \"zone\": \"UTC\", \"sunrise\": \"06:00\","
                + " \"sunset\": \"18:00\", \"temperatures\": [" + temperatures + "], \"icons\": " + rainy + "},"
                + "{\"place\": \"Far\", \"latitude\": -40, \"longitude\": 100, \"zone\": \"UTC\", \"sunrise\": \"06:00\","
                + " \"sunset\": \"18:00\", \"temperatures\": [" + temperatures + "], \"icons\": " + rainy.replace("rain", "snow") + "}]"));
        try {
            shadowOf(mApplication).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(10.4);
            location.setLongitude(9.7);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            Answers<WeatherModel> answers = new Answers<>();
            WeatherClient client = new WeatherClient(new WatchDataContext(mApplication, null), answers, mCompanionClient);

            client.requestWeatherDataAtCurrentLocation();
            waitFor(() -> answers.mModel != null);

            int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            WeatherData weather = answers.mModel.getWeatherConditionsData();
            assertEquals(40 + hour, weather.getCurrentConditions().getTemperature(), 0);
            assertEquals(WeatherConditionCode.RAIN, weather.getCurrentConditions().getWeatherConditionCode());
            assertEquals(40 + (hour + 3) % 24, weather.getForecastDataPoints().get(3).getTemperature(), 0);
            assertEquals(3 * 3600, weather.getForecastDataPoints().get(3).getTime() - weather.getCurrentConditions().getTime());
            assertEquals(12 * 3600, weather.getSunsetTime() - weather.getSunriseTime());
        } finally {
            service.stop();
        }
    }

    @Test
    public void silentPermissionRequestOnlyChecksOnTheWatchAndOnThePhone() throws Exception {
        shadowOf(mApplication).grantPermissions(Manifest.permission.READ_CALL_LOG);
        PermissionsRequest request = new PermissionsRequest();
        request.setRequestSilently(true);
        request.getRequestItems().add(item(true, Manifest.permission.READ_CALENDAR));
        request.getRequestItems().add(item(false, Manifest.permission.READ_CALL_LOG, Manifest.permission.GET_ACCOUNTS));

        PermissionsResponse response = requestPermissions(request);

        assertEquals(map(Manifest.permission.READ_CALENDAR, false), response.getWearablePermissionResults());
        assertEquals(map(Manifest.permission.READ_CALL_LOG, true, Manifest.permission.GET_ACCOUNTS, false),
                response.getCompanionPermissionResults());
        assertNull(shadowOf(mApplication).getNextStartedActivity());
    }

    @Test
    public void permissionRequestAsksTheUserForAMissingPermission() throws Exception {
        PermissionsRequest request = new PermissionsRequest();
        request.getRequestItems().add(item(true, Manifest.permission.READ_CALENDAR));
        PermissionsResponse[] response = new PermissionsResponse[1];
        new PermissionsRequestor(mApplication).request(request, r -> response[0] = r);

        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(mApplication).getNextStartedActivity()).create().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitFor(() -> response[0] != null);
        assertEquals(map(Manifest.permission.READ_CALENDAR, true), response[0].getWearablePermissionResults());
        assertTrue(activity.isFinishing());
    }

    private DataMap request(String kind) throws Exception {
        Answers<DataMap> answers = new Answers<>();
        mCompanionClient.request(kind, new DataMap(), true, answers);
        waitFor(() -> answers.mModel != null);
        assertEquals(true, answers.mPermissionGranted);
        return answers.mModel;
    }

    private PermissionsResponse requestPermissions(PermissionsRequest request) throws Exception {
        PermissionsResponse[] response = new PermissionsResponse[1];
        new PermissionsRequestor(mApplication).request(request, r -> response[0] = r);
        waitFor(() -> response[0] != null);
        return response[0];
    }

    private void insertCall(String number, String name, long date, int type, int isNew) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.NEW, isNew);
        mApplication.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    private void insertLabel(String account, String canonicalName, int unread) {
        ContentValues label = new ContentValues();
        label.put("canonicalName", canonicalName);
        label.put("numUnreadConversations", unread);
        mApplication.getContentResolver().insert(Uri.parse("content://com.google.android.gm/" + account + "/labels"), label);
    }

    private File write(String name, String content) throws Exception {
        File file = mFolder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static PermissionRequestItem item(boolean wearable, String... permissions) {
        PermissionRequestItem item = new PermissionRequestItem();
        item.setIsWearable(wearable);
        item.getPermissions().addAll(Arrays.asList(permissions));
        return item;
    }

    private static Map<String, Boolean> map(Object... permissionsAndResults) {
        Map<String, Boolean> map = new HashMap<>();
        for (int i = 0; i < permissionsAndResults.length; i += 2) {
            map.put((String) permissionsAndResults[i], (Boolean) permissionsAndResults[i + 1]);
        }
        return map;
    }
}
