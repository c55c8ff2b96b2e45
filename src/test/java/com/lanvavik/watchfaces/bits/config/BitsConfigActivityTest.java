/*
 * Drives the phone's settings screen under Robolectric's Wearable support: a client speaking for
 * the watch sends the Open on phone message, the started intent builds the activity, and each test
 * reads the watch's stored configuration back to see what the screen wrote. putOnWatch and
 * putConfig seed data items under the watch's node path before the screen starts, and watchConfig
 * reads the configuration item back afterwards. tearDown takes any started activity through pause,
 * stop and destroy. Other helpers reach rows, dialogs and the preview's renderers through view
 * ids, reflection into the preview and the renderer's log lines.
 */
package com.lanvavik.watchfaces.bits.config;

import static com.lanvavik.watchfaces.common.MainLooper.idle;
import static com.lanvavik.watchfaces.common.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.BitsDataMapUtility;
import com.lanvavik.watchfaces.bits.common.ComplicationLayoutManager;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleAboriginal;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleType;
import com.lanvavik.watchfaces.bits.settings.TimeZoneSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.YqlQuoteService;

/**
 * The phone's settings screen, opened as the watch's Open on phone opens it: the watch's message
 * reaches BitsCompanionService, which starts the screen for that watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BitsConfigActivityTest {

    /**
     * The watch's node id: the message's peer id and the first segment of every data item path the
     * tests write or read.
     */
    private static final String WATCH = "watch";

    /**
     * Holds the quotes file for the stocks test; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApplication;
    private GoogleApiClient mWatch;
    /**
     * Set by start; stays null in a test that never starts the screen, and tearDown then skips it.
     */
    private ActivityController<BitsConfigActivity> mController;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        // This client speaks for the watch: it sends the open message and puts and reads the
        // watch's data items.
        mWatch = new GoogleApiClient.Builder(mApplication).addApi(Wearable.API).build();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // Takes the started screen through the rest of its lifecycle so each test's screen is
            // torn down before the next test runs.
            mController.pause().stop().destroy();
        }
    }

    /** The watch's message opens the screen for that watch, at the complication it names. */
    @Test
    public void openOnPhoneMessageOpensTheScreenForThatWatchWithItsDefaultConfiguration() {
        // STEPS names the complication whose settings the screen is expected to open at.
        Intent intent = openOnPhone("STEPS");
        // The intent has to resolve to BitsConfigActivity through the package manager, not only
        // carry an action.
        assertEquals(BitsConfigActivity.class.getName(),
                intent.resolveActivity(mApplication.getPackageManager()).getClassName());

        BitsConfigActivity activity = start(intent);

        BitsSettingsModel defaults = BitsSettingsModel.createEmptyModel(true);
        // No configuration was put beforehand, so the default model is expected to have been
        // stored on the watch; comparing the ordered enabled lists checks both which complications
        // are on and their order.
        assertEquals(enabledTypes(defaults), enabledTypes(watchConfig()));
        // No system item names a shape in this test, and the screen is expected to fall back to
        // CIRCLE.
        assertEquals(WatchShape.CIRCLE, activity.getWatchShape());
        // Pager page 1 is the Complications tab, chosen because the message named a complication,
        // and that complication's settings dialog is expected to be showing.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.bits_config_view_pager)).getCurrentItem());
        assertEquals(mApplication.getString(R.string.steps_complication_settings_title), dialogTitle());
    }

    /** The watch's configuration, shape and data show; the preview follows the watch's data. */
    @Test
    public void screenShowsTheWatchsConfigurationShapeAndDataAndFollowsItsData() throws Exception {
        BitsSettingsModel config = BitsSettingsModel.createEmptyModel(false);
        complication(config, ComplicationType.BATTERY).setEnabled(true);
        BitsStyle aboriginal = new BitsStyleAboriginal();
        // Aboriginal colour option 2; the grid check below expects it at cell 14 + 2.
        aboriginal.setColorOption(aboriginal.getColorOptions().get(2));
        config.setActiveStyleType(BitsStyleType.ABORIGINAL);
        aboriginal.mergeToModel(config.getStyleSettings());
        putConfig(config);
        DataMap system = new DataMap();
        // A SQUARE shape in the watch's system item is expected to make the screen size its
        // preview and pick its background as square.
        system.putString(BitsDataKey.SYSTEM_WATCH_SHAPE.toString(), WatchShape.SQUARE.name());
        putOnWatch(BitsDataUri.SYSTEM_DATA.toString(), system);
        // The battery item is written before the screen starts, with a watch level of 20.
        putOnWatch(BitsDataUri.BATTERY_DATA.toString(), battery(20));

        BitsConfigActivity activity = start(openOnPhone(null));

        int square = mApplication.getResources().getDimensionPixelSize(R.dimen.preview_canvas_size_square);
        assertEquals(square, activity.findViewById(R.id.bits_renderer).getWidth());
        assertEquals(R.drawable.watch_preview_square, shadowOf(((ImageView) activity
                .findViewById(R.id.bits_renderer_background)).getDrawable()).getCreatedFromResId());
        GridView styles = (GridView) activity.findViewById(R.id.styles_grid_view);
        // The grid is expected to hold 30 cells, with the Aboriginal cells starting at position
        // 14, so colour option 2 is the checked cell 16.
        assertEquals(30, styles.getCount());
        assertEquals(14 + 2, styles.getCheckedItemPosition());
        // The checked rows and the preview's renderers both follow the stored configuration: Time
        // first, then Battery.
        assertEquals(enabledTypes(config), checkedRows(activity));
        assertEquals(enabledTypes(config), previewTypes(activity));

        // The preview's battery renderer logs each item it gets; rewriting the item while the
        // screen runs must reach the preview, seen as the last logged item changing from level 20
        // to level 90.
        assertEquals(battery(20).toString(), previewBatteryData());
        putOnWatch(BitsDataUri.BATTERY_DATA.toString(), battery(90));
        assertEquals(battery(90).toString(), previewBatteryData());
    }

    /** A style cell sends that style and colour to the watch, which stores it. */
    @Test
    public void pickingAStyleCellStoresItOnTheWatch() {
        putConfig(BitsSettingsModel.createEmptyModel(true));
        BitsConfigActivity activity = start(openOnPhone(null));

        GridView styles = (GridView) activity.findViewById(R.id.styles_grid_view);
        // Cell 20 is Aboriginal colour option 6, by the offset of 14 that the style grid check
        // relies on.
        int sky = 14 + 6;
        // setSelection scrolls cell 20 into view; after 20 ms of looper time it has a child view,
        // found by subtracting the first visible position from the cell's position.
        styles.setSelection(sky);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        styles.performItemClick(styles.getChildAt(sky - styles.getFirstVisiblePosition()), sky, 0);
        idle();

        BitsSettingsModel stored = watchConfig();
        assertEquals(BitsStyleType.ABORIGINAL, stored.getActiveStyleType());
        // The click is expected to make Aboriginal the active style and store option 6's colour as
        // the highlight.
        assertEquals(new BitsStyleAboriginal().getColorOptions().get(6).getColor(),
                stored.createStyleFromStyleSettings().getHighlightColor());
        assertEquals(sky, styles.getCheckedItemPosition());
    }

    /** Rows toggle complications, at most seven with Time, and a drag reorders them. */
    @Test
    public void togglingAndDraggingRowsChangesTheWatchsConfiguration() throws Exception {
        putConfig(BitsSettingsModel.createEmptyModel(true));
        BitsConfigActivity activity = start(openOnPhone(null));
        RecyclerView rows = rows(activity);
        // Rows follow the face's order in the default model: Time first, Battery second.
        assertEquals("Time", title(rows.getChildAt(0)));
        assertEquals("Battery", title(rows.getChildAt(1)));

        // Clicking Battery's row turns it off; the latest toast at that point is expected to be
        // the full-face one.
        rows.getChildAt(1).performClick();
        idle();
        assertEquals(mApplication.getString(R.string.full_watch_face), ShadowToast.getTextOfLatestToast());
        assertFalse(complication(watchConfig(), ComplicationType.BATTERY).isEnabled());

        // The rest of the trace: the row at 3 is switched off (expected to be Date, which the
        // expected list drops), Battery is switched back on at row 1, then Battery is dragged from
        // row 1 to row 3's place.
        rows.getChildAt(3).performClick();
        idle();
        rows.getChildAt(1).performClick();
        idle();
        drag(activity, rows, 1, 3);

        BitsSettingsModel stored = watchConfig();
        // The expected list is the default enabled list without Date and with Battery at index 2,
        // Time being index 0.
        List<ComplicationType> expected = new ArrayList<>(enabledTypes(BitsSettingsModel.createEmptyModel(true)));
        expected.remove(ComplicationType.DATE);
        expected.add(2, ComplicationType.BATTERY);
        assertEquals(expected, enabledTypes(stored));
        assertEquals(expected, previewTypes(activity));
        // Battery's stored order number is 3 while its index in the enabled list is 2, so order
        // numbers and list indexes differ.
        assertEquals(3, stored.getComplicationOrder(ComplicationType.BATTERY));
    }

    /** Time, weather units, steps goal and time zone settings reach the watch's configuration. */
    @Test
    public void complicationSettingsOnThePhoneAreStoredForThatComplication() {
        putConfig(BitsSettingsModel.createEmptyModel(true));
        BitsConfigActivity activity = start(openOnPhone(null));
        RecyclerView rows = rows(activity);

        // From the assertions below: Time option 1 turns the analog clock off, Weather option 0 is
        // Celsius, and Steps option 3 is the goal 2000.
        chooseInDialog(rows.getChildAt(0), 1);
        chooseInDialog(row(rows, "Weather"), 0);
        chooseInDialog(row(rows, "Steps"), 3);
        row(rows, "Time zone").findViewById(R.id.bits_complication_settings).performClick();
        // The time zone row starts a picker for a result; the test builds that picker from the
        // same intent and later hands its result back by hand.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        TimeZoneSettingsActivity timeZones = Robolectric.buildActivity(TimeZoneSettingsActivity.class, pick).setup().get();
        ExpandableListView regions = (ExpandableListView) timeZones.findViewById(R.id.timezone_settings_list);
        regions.expandGroup(1);
        // Group 1, child 2: the stored index is expected to be all of Africa's entries plus 2, so
        // Africa is group 0 and the flat index follows the order of the zone array.
        regions.performItemClick(null, regions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);
        // receiveResult delivers the picker's result code and intent to the settings screen as if
        // the picker had finished.
        shadowOf(activity).receiveResult(pick, shadowOf(timeZones).getResultCode(), shadowOf(timeZones).getResultIntent());
        idle();

        BitsSettingsModel stored = watchConfig();
        assertFalse(stored.isAnalogClock());
        assertEquals("Celsius (°C)", settings(stored, ComplicationType.WEATHER).getString("weather_units"));
        assertEquals("2000", settings(stored, ComplicationType.STEPS).getString("steps_goal"));
        DataMap timeZone = settings(stored, ComplicationType.TIMEZONE);
        // The index comes back as a double, since numbers turn into doubles through the model's
        // JSON, and -1 marks a missing value.
        assertEquals(countRegion("Africa") + 2, (int) timeZone.getDouble("timezone_index", -1));
        // The Celsius choice made for Weather is also expected in the time zone complication's
        // settings.
        assertEquals("Celsius (°C)", timeZone.getString("weather_units"));
    }

    /** The stocks lookup keeps a known symbol and shows "not found" for an unknown one. */
    @Test
    public void stocksLookupStoresAKnownSymbolAndShowsNotFoundForAnUnknownOne() throws Exception {
        File quotes = mFolder.newFile("quotes.json");
        Files.write(quotes.toPath(), "[{\"Symbol\": \"ACME\", \"LastTradePriceOnly\": \"12.50\", \"Change\": \"0.5\"}]"
                .getBytes(StandardCharsets.UTF_8));
        // The quote service serves this file, which lists only ACME, so any other symbol has no
        // quote.
        YqlQuoteService service = YqlQuoteService.start(quotes);
        try {
            putConfig(BitsSettingsModel.createEmptyModel(true));
            BitsConfigActivity activity = start(openOnPhone(null));
            row(rows(activity), "Stocks").findViewById(R.id.bits_complication_settings).performClick();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            SearchView search = (SearchView) dialog.findViewById(R.id.stock_settings_search_view);

            // An unknown symbol sent with OK keeps the dialog open and shows the not-found view
            // once the lookup answers; waitFor keeps checking until that view turns visible.
            search.setQuery("NOPE", false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            View notFound = dialog.findViewById(R.id.stock_settings_not_found);
            waitFor(() -> notFound.getVisibility() == View.VISIBLE);
            assertTrue(dialog.isShowing());

            // Submitting the search view (second argument true) with a known symbol is expected to
            // close the dialog and store the symbol for Stocks.
            search.setQuery("ACME", true);
            waitFor(() -> !dialog.isShowing());
            assertEquals("ACME", settings(watchConfig(), ComplicationType.STOCKS).getString("stocks_symbol"));
        } finally {
            // The quote service is stopped even when an assertion fails, so it doesn't outlive the
            // test.
            service.stop();
        }
    }

    /** The watch's Open on phone message, and the activity BitsCompanionService starts for it. */
    private Intent openOnPhone(String complication) {
        DataMap open = new DataMap();
        open.putString("intent_filter_action", "com.lanvavik.watchfaces.bits.config");
        open.putString("peer_id", WATCH);
        // With no complication named, the screen opens without a settings dialog for one.
        if (complication != null) {
            open.putString("complication", complication);
        }
        // Sent to the node named phone on /bits_config/, carrying the DataMap as bytes; idle lets
        // the service handle it and start the activity.
        Wearable.MessageApi.sendMessage(mWatch, "phone", "/bits_config/", open.toByteArray());
        idle();
        // getNextStartedActivity returns null when nothing started, which the assertion catches.
        Intent intent = shadowOf(mApplication).getNextStartedActivity();
        assertNotNull(intent);
        // The peer id from the message has to come back in the watch face PEER_ID extra of the
        // started intent.
        assertEquals(WATCH, intent.getStringExtra("android.support.wearable.watchface.extra.PEER_ID"));
        return intent;
    }

    private BitsConfigActivity start(Intent intent) {
        // setup takes the activity through create, start, resume and visible; idle then lets the
        // screen's reads of the watch's items finish.
        mController = Robolectric.buildActivity(BitsConfigActivity.class, intent).setup();
        idle();
        return mController.get();
    }

    private void putOnWatch(String path, DataMap map) {
        // Paths are "/" + watch id + the item's own path, so the configuration lands at /watch
        // followed by the configuration data path.
        PutDataMapRequest request = PutDataMapRequest.create("/" + WATCH + path);
        // putAll copies the given map's entries into the request's map.
        request.getDataMap().putAll(map);
        Wearable.DataApi.putDataItem(mWatch, request.asPutDataRequest());
        idle();
    }

    private void putConfig(BitsSettingsModel model) {
        DataMap config = new DataMap();
        BitsDataMapUtility.putSettingsModelToDataMap(model, config);
        putOnWatch(mApplication.getString(R.string.data_path_config_data), config);
    }

    /**
     * The battery item as the renderer reads it: the watch level sits in a nested DataMap under
     * the battery-data key, not at the top level.
     */
    private static DataMap battery(int watchLevel) {
        DataMap battery = new DataMap();
        battery.putInt(BitsDataKey.BATTERY_WATCH_LEVEL.toString(), watchLevel);
        DataMap item = new DataMap();
        item.putDataMap(BitsDataKey.BATTERY_DATA.toString(), battery);
        return item;
    }

    private BitsSettingsModel watchConfig() {
        String path = "/" + WATCH + mApplication.getString(R.string.data_path_config_data);
        // Reads the item by its wear URI with the watch as authority; await blocks until the
        // result is ready.
        DataItem item = Wearable.DataApi.getDataItem(mWatch,
                new Uri.Builder().scheme("wear").authority(WATCH).path(path).build()).await().getDataItem();
        return BitsDataMapUtility.getModelFromDataMap(DataMapItem.fromDataItem(item).getDataMap());
    }

    /** The enabled complications in their order on the face, Time first. */
    private static List<ComplicationType> enabledTypes(final BitsSettingsModel model) {
        List<ComplicationType> types = new ArrayList<>();
        // Time is put in by hand, and the sort then places it by its own order number.
        types.add(ComplicationType.TIME);
        for (BitsComplicationSettingsModel complication : model.getComplicationSettingsModels()) {
            if (complication.isEnabled()) {
                types.add(complication.getComplicationType());
            }
        }
        // Sorted by the stored order number, smallest first, which is the order on the face.
        types.sort((a, b) -> model.getComplicationOrder(a) - model.getComplicationOrder(b));
        return types;
    }

    private static BitsComplicationSettingsModel complication(BitsSettingsModel model, ComplicationType type) {
        for (BitsComplicationSettingsModel complication : model.getComplicationSettingsModels()) {
            if (complication.getComplicationType() == type) {
                return complication;
            }
        }
        // Fails the test, naming the type, when the model has no settings for it.
        throw new AssertionError(type);
    }

    private static DataMap settings(BitsSettingsModel model, ComplicationType type) {
        return complication(model, type).getSettings();
    }

    private int countRegion(String region) {
        int count = 0;
        for (String entry : mApplication.getResources().getStringArray(R.array.time_zones_to_regions)) {
            // The trailing bar keeps a region from also matching a longer region name that begins
            // with the same text.
            count += entry.startsWith(region + "|") ? 1 : 0;
        }
        return count;
    }

    /** The preview's renderers: the screen offers no other view of them. */
    private static List<ComplicationRenderer> preview(BitsConfigActivity activity) throws Exception {
        // Reflection reads the preview face's private mLayoutManager field; renaming that field in
        // BitsConfigFace breaks these checks.
        Field layout = BitsConfigFace.class.getDeclaredField("mLayoutManager");
        layout.setAccessible(true);
        return ((ComplicationLayoutManager) layout.get(activity.findViewById(R.id.bits_renderer)))
                .getActiveComplicationRenderers();
    }

    private static List<ComplicationType> previewTypes(BitsConfigActivity activity) throws Exception {
        List<ComplicationType> types = new ArrayList<>();
        for (ComplicationRenderer renderer : preview(activity)) {
            // A renderer without a settings model is taken as Time.
            types.add(renderer.getSettingsModel() == null ? ComplicationType.TIME
                    : renderer.getSettingsModel().getComplicationType());
        }
        return types;
    }

    /** The battery data that the preview's battery renderer last reported getting. */
    private static String previewBatteryData() {
        String data = null;
        // Scans the renderer's log for battery lines and keeps the last one, or null if none was
        // logged; the text after the prefix is the DataMap's toString, matched against
        // battery(...).toString().
        String prefix = "onBitsDataChanged : " + BitsDataUri.BATTERY_DATA + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ComplicationRenderer.TAG)) {
            data = item.msg.startsWith(prefix) ? item.msg.substring(prefix.length()) : data;
        }
        return data;
    }

    private static RecyclerView rows(BitsConfigActivity activity) {
        // The list view wraps its RecyclerView as child 0.
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.bits_complications_list_view)).getChildAt(0);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.bits_complication_title)).getText().toString();
    }

    private static View row(RecyclerView rows, String title) {
        // Only rows that are laid out are children, so a row out of view fails the lookup; the
        // tall h1400dp qualifier on the class gives the rows room.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title(rows.getChildAt(i)).equals(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    private static List<ComplicationType> checkedRows(BitsConfigActivity activity) {
        List<ComplicationType> types = new ArrayList<>();
        RecyclerView rows = rows(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((CheckBox) rows.getChildAt(i).findViewById(R.id.bits_complication_checkbox)).isChecked()) {
                // The checkbox's tag holds the row's list entry, which gives the row's
                // complication type.
                types.add(((BitsConfigListEntry) rows.getChildAt(i).findViewById(R.id.bits_complication_checkbox)
                        .getTag()).getComplicationType());
            }
        }
        return types;
    }

    private static String dialogTitle() {
        return shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    /** Opens the row's settings dialog, picks the option and presses OK. */
    private static void chooseInDialog(View row, int option) {
        row.findViewById(R.id.bits_complication_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the option by its position, also passed as the item id, then OK commits the
        // choice.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(option), option, option);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the row up by its handle and drops it on another row's place. */
    private static void drag(BitsConfigActivity activity, RecyclerView rows, int from, int to) {
        View list = activity.findViewById(R.id.bits_complications_list_view);
        View handle = rows.getChildAt(from).findViewById(R.id.bits_complication_item_reorder_handle);
        int[] listAt = new int[2];
        int[] handleAt = new int[2];
        list.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        // The touch point is the handle's centre in the list's coordinates, found by subtracting
        // the list's window position from the handle's.
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
        // A dragged row takes a lower row's place once its bottom edge passes that row's.
        float distance = rows.getChildAt(to).getBottom() - rows.getChildAt(from).getTop();
        long now = SystemClock.uptimeMillis();
        // Ten moves, 20 ms of looper time apart, carry the row down by the distance: with row 1's
        // top at 100 and row 3's bottom at 400, distance is 300 and each move adds 30. The up
        // event drops the row, and a second of idling lets the drop settle.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x,
                    y + distance * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y + distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
