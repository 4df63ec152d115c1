/*
 * Shows one stored speed test, looked up by the "SPEEDTEST_ID" intent extra. It fills in rating
 * circles for download, upload and ping, plus data used, coordinates, IP addresses, per-app
 * performance rows and a small map. onCreate first reads the overall rating limits to scale the
 * circles, then loads the result and its ResultRatingTracker and fills the views. If the result
 * has no apps JSON yet, onCreate builds one and stores it. From the menu the user can rename the
 * test, which is saved on a background thread, or share an image of the circle and app rows.
 * onResume creates a fresh MapManager before requesting the map, onMapReady uses it to place the
 * marker and centre or hide the map, and onStop discards it.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.map.MapManager;
import meteor.test.and.grade.internet.connection.speed.result.ResultRatingTracker;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.ratings.Rating;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.ratings.RatingRequirements;
import meteor.test.and.grade.internet.connection.speed.share.ShareImageBuilder;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.DirectionUtils;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show the details of a speedtest result.
 */

public class TestDetailsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Static, so the value is shared by every instance of this activity. onCreate sets it to the
     * AWESOME minimum upload divided by 1000, and it is used as the upload circle's upper bound.
     */
    private static float maxUploadValue;
    private static float maxDownloadValue;

    private TextView timeAgoView;
    private TextView nameView;
    private EditText nameEdit;
    private CircularTextView performanceView;
    private LinearLayout historyContainer;

    private CircularTextView downloadPerformanceView;
    private CircularTextView uploadPerformanceView;
    private CircularTextView pingPerformanceView;

    private Circle downloadCircle;
    private Circle uploadCircle;
    private Circle pingCircle;

    private TextView downloadDataView;
    private TextView uploadDataView;
    private TextView latitudeView;
    private TextView longitudeView;
    private TextView internalIpView;
    private TextView externalIpView;
    private LinearLayout circlesRow;
    private LinearLayout appRow;

    /**
     * Stays null when no id was passed. onCreate skips the whole detail block in that case, and
     * toggleNameEditing returns early on null.
     */
    private ResultRatingTracker historyItem;
    /**
     * The database row shown on this screen, null without an id. Rename writes its name in place,
     * and onMapReady reads its coordinates.
     */
    SpeedTestResult testResult;

    private MapFragment mapFragment;
    /**
     * Only non-null between onResume and onStop. The Done-key handler and onMapReady dereference
     * it.
     */
    MapManager mapHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_details);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        try {
            ab.setDisplayHomeAsUpEnabled(true);
        } catch (final NullPointerException exception) {
            ErrorLogger.logException(exception);
        }
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle(R.string.speed_test_details);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final RelativeLayout layout = findViewById(R.id.rootTestDetails);

        final RelativeLayout historyRowHeader = (RelativeLayout) layout.findViewById(R.id.layoutHistoryRowHeader);
        historyRowHeader.setClickable(false);

        circlesRow = (LinearLayout) layout.findViewById(R.id.layoutCirclesRow);
        appRow = (LinearLayout) layout.findViewById(R.id.layoutAppRow);
        nameEdit = (EditText) layout.findViewById(R.id.etName);
        nameView = (TextView) layout.findViewById(R.id.tvName);
        timeAgoView = (TextView) layout.findViewById(R.id.tvTimeAgo);
        performanceView = (CircularTextView) layout.findViewById(R.id.ctvPerformance);

        historyContainer = (LinearLayout) layout.findViewById(R.id.layoutHistoryTestDetails);
        downloadPerformanceView = (CircularTextView) layout.findViewById(R.id.ctvDownload);
        downloadCircle = (Circle) layout.findViewById(R.id.cDownload);

        uploadPerformanceView = (CircularTextView) layout.findViewById(R.id.ctvUpload);
        uploadCircle = (Circle) layout.findViewById(R.id.cUpload);

        pingPerformanceView = (CircularTextView) layout.findViewById(R.id.ctvPing);
        pingCircle = (Circle) layout.findViewById(R.id.cPing);

        downloadDataView = (TextView) layout.findViewById(R.id.tvDownloadDataUsed);
        uploadDataView = (TextView) layout.findViewById(R.id.tvUploadDataUsed);
        latitudeView = (TextView) layout.findViewById(R.id.tvLatitude);
        longitudeView = (TextView) layout.findViewById(R.id.tvLongitude);
        internalIpView = (TextView) layout.findViewById(R.id.tvInternalIp);
        externalIpView = (TextView) layout.findViewById(R.id.tvExternalIp);

        // Text is vertically centred and aligned right for right-to-left layouts, left otherwise,
        // for both the edit box and the label.
        final int gravity = Gravity.CENTER_VERTICAL | (DirectionUtils.isRtl(Application.getAppContext()) ? Gravity.RIGHT : Gravity.LEFT);
        nameEdit.setGravity(gravity);
        nameView.setGravity(gravity);

        final RatingRequirements ratingLimits = AppConfigLoader.getOverallRequirements(Application.getAppContext());
        // The ping circle spans the gap between the POOR and AWESOME latency limits. For example,
        // limits of 150 and 50 give a max of 100. Each limit is cast to int before subtracting, so
        // any fraction is dropped.
        final int maxValuePing = (int) ratingLimits.getRequirement(Rating.POOR).maxLatency - (int) ratingLimits.getRequirement(Rating.AWESOME).maxLatency;
        pingCircle.setMaxValue(maxValuePing);
        pingCircle.setMaxAwesomePingValue((int) ratingLimits.getRequirement(Rating.AWESOME).maxLatency);

        // Divides by 1000f to get the circle's scale; for example, a minDownload of 50000 gives
        // 50.0. A speed at or above the AWESOME limit fills the circle.
        maxDownloadValue = ratingLimits.getRequirement(Rating.AWESOME).minDownload / 1000f;
        downloadCircle.setMaxValue(maxDownloadValue);

        maxUploadValue = ratingLimits.getRequirement(Rating.AWESOME).minUpload / 1000f;
        uploadCircle.setMaxValue(maxUploadValue);

        final Intent intent = getIntent();
        // -1 means no id was passed. In that case historyItem and testResult stay null, the whole
        // detail block below is skipped and the map is hidden.
        int resultId = intent.getIntExtra("SPEEDTEST_ID", -1);
        if (resultId != -1) {
            testResult = SpeedTestDatabase.getInstance(this).speedTestDao().getById(resultId);
            historyItem = new ResultRatingTracker(testResult);
        }

        if (historyItem != null) {
            nameEdit.setText(historyItem.result.name);
            nameView.setText(historyItem.result.name);
            timeAgoView.setText(historyItem.lastValue);
            performanceView.setPerformance(historyItem.overallRating);

            historyContainer.setVisibility(View.VISIBLE);

            // Show the edit text while the name is being edited. Otherwise nameView is shown.
            nameEdit.setVisibility(historyItem.started ? View.VISIBLE : View.GONE);
            nameView.setVisibility(historyItem.started ? View.GONE : View.VISIBLE);

            // Both circles restart from zero, then ViewUtils.showSpeed applies the trimmed speeds
            // against the maxima computed above.
            downloadCircle.setValue(0f);
            uploadCircle.setValue(0f);
            final SpeedTestResult result = this.testResult;

            ViewUtils.showSpeed(Application.getAppContext(), downloadCircle, maxDownloadValue, result.downloadSpeedTrimmed);
            downloadCircle.setLabel(Application.getAppContext().getResources().getString(R.string.download));
            downloadCircle.setColor(historyItem.downloadScore);
            downloadPerformanceView.setPerformance(historyItem.downloadRating);

            ViewUtils.showSpeed(Application.getAppContext(), uploadCircle, maxUploadValue, result.uploadSpeedTrimmed);
            uploadCircle.setLabel(Application.getAppContext().getResources().getString(R.string.upload));
            uploadCircle.setColor(historyItem.uploadScore);
            uploadPerformanceView.setPerformance(historyItem.uploadRating);

            pingCircle.setLabel(Application.getAppContext().getResources().getString(R.string.ping));
            pingCircle.setColor(historyItem.latencyScore);
            // The ping circle does not plot the latency itself. It is full only when the rating is
            // AWESOME and at its minimum otherwise, while its colour follows latencyScore.
            if(historyItem.latencyRating == Rating.AWESOME) {
                pingCircle.setValue(pingCircle.getMaxValue());
            }
            else {
                pingCircle.setValue(pingCircle.getMinValue());
            }
            pingCircle.animateColor(historyItem.latencyScore);
            pingPerformanceView.setPerformance(historyItem.latencyRating);

            // Scaled download speed divided by 1000, with two decimals and the MB label; for
            // example, 12345 shows "12.35". String.format uses the default locale, so the
            // separator may be a comma.
            downloadDataView.setText(String.format("%.02f", (historyItem.result.getScaledDownloadSpeed() / 1000f)) + " " + Application.getAppContext().getResources().getString(R.string.mb));

            // Trimmed upload speed times 10, divided by 8, then rounded. For example, 8000 becomes
            // 80000 / 8 = 10000, and dividing by 1000f shows "10.00".
            final long uploadDataUsed = Math.round(historyItem.result.uploadSpeedTrimmed * 10L / 8f);
            uploadDataView.setText(String.format("%.02f", (uploadDataUsed / 1000f)) + " " + Application.getAppContext().getResources().getString(R.string.mb));

            // String concatenation of the doubles; a result with no location shows "0.0".
            latitudeView.setText("" + historyItem.result.latitude);
            longitudeView.setText("" + historyItem.result.longitude);

            externalIpView.setText(historyItem.result.publicIp);
            internalIpView.setText(historyItem.result.internalIp);

            final List<View> appViews = new ArrayList<View>();

            // If the result has no stored apps JSON, one is built from it and saved, so later
            // visits can reuse it.
            String json = historyItem.result.appsPerformanceJson;
            // Create and save json a new speedtest result
            if(json == null || json.isEmpty()) {
                // build json out of the result
                final JSONObject appsPerformance = ViewUtils.buildPerformanceJson(this.testResult);
                final SpeedTestResult theResult = this.testResult;
                final int resultId2 = theResult.id;
                // Only saves when a JSON was built and the id is real. Otherwise json stays null
                // or empty, parsing below throws, the exception is caught and no app rows appear.
                if(appsPerformance != null && resultId2 != -1) {
                    // save json
                    final SpeedTestDao freshDao = SpeedTestDatabase.getInstance(TestDetailsActivity.this).speedTestDao();
                    freshDao.updateAppsPerformance(resultId2, appsPerformance.toString());
                    // Reloads the row so historyItem.result carries the stored JSON; testResult
                    // keeps the object loaded earlier.
                    this.historyItem.result = freshDao.getById(resultId2);
                    json = appsPerformance.toString();
                }
            }

            try {
                final LayoutInflater inflater = LayoutInflater.from(Application.getAppContext());

                final String appsPerformanceJson = json;
                // Expects an object whose "apps" array holds entries with "icon_id", "name" and
                // "performance" strings. A missing key throws JSONException, ending the loop.
                final JSONObject json2 = new JSONObject(appsPerformanceJson);
                final JSONArray appsArray = json2.getJSONArray("apps");
                for (int i = 0; i < appsArray.length(); i++) {
                    final JSONObject appJson = appsArray.getJSONObject(i);
                    final View appView = inflater.inflate(R.layout.history_app_performance, null, false);
                    final ImageView imgAppLogo = (ImageView) appView.findViewById(R.id.ivAppLogo);
                    final ImageView imgAppPerformance = (ImageView) appView.findViewById(R.id.ivAppPerformance);
                    final TextView appName = (TextView) appView.findViewById(R.id.appName);

                    // Load app icon dynamically
                    final Resources resources = Application.getAppContext().getResources();
                    // Resolves the drawable by its resource name in this package; getIdentifier
                    // returns 0 when no drawable has that name.
                    final int resourceId = resources.getIdentifier(appJson.getString("icon_id"),
                            "drawable", Application.getAppContext().getPackageName());
                    imgAppLogo.setImageResource(Integer.parseInt(String.valueOf(resourceId)));

                    appName.setText(appJson.getString("name"));

                    // Maps the performance label to a coloured circle. Any unknown label gets the
                    // same circle as "POOR".
                    switch (appJson.getString("performance")) {
                        case "AWESOME":
                            imgAppPerformance.setImageResource(R.drawable.shape_circle_awesome);
                            break;
                        case "VERY_GOOD":
                            imgAppPerformance.setImageResource(R.drawable.shape_circle_very_good);
                            break;
                        case "OK":
                            imgAppPerformance.setImageResource(R.drawable.shape_circle_ok);
                            break;
                        case "POOR":
                            imgAppPerformance.setImageResource(R.drawable.shape_circle_poor);
                            break;
                        default:
                            imgAppPerformance.setImageResource(R.drawable.shape_circle_poor);
                    }

                    appViews.add(appView);
                }
            } catch (final JSONException | NullPointerException exception) {
                ErrorLogger.logException(exception);
            }

            // Add views after the try/catch
            appRow.removeAllViews();
            for(final View view : appViews) {
                appRow.addView(view);
            }
            // The weight sum equals the row count, and is 0 when no app parsed.
            appRow.setWeightSum(appViews.size());

            nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
                    // Done ends editing. toggleNameEditing has already written the new name into
                    // testResult, so the marker for this result id is redrawn with that name and
                    // its overall rating.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        toggleNameEditing();
                        // update the marker of the renamed result
                        final MapManager helper = mapHelper;
                        final SpeedTestResult renamed = TestDetailsActivity.this.testResult;
                        if (renamed != null) {
                            final String newName = renamed.name;
                            final Rating rating = AppConfigLoader.getOverallRating(helper.context, renamed);
                            final Marker marker = helper.markers.get(renamed.id);
                            if (marker != null) {
                                marker.setTag(renamed);
                                final BitmapDescriptor icon = helper.markerIconFactory.createMarkerIcon(newName, rating);
                                marker.setIcon(icon);
                            }
                        }
                        Analytics.INSTANCE.trackEvent("TestDetailsActivity",
                                "Rename speedtest label", "Label", 0L);
                        // Consumes the Done action; any other action falls through to default
                        // handling.
                        return true;
                    }
                    return false;
                }
            });
        }

        // Looked up whether or not a result was loaded, because onResume and onStop always use the
        // fragment.
        mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit_test_name) {
            // The same toggle as the Done key, so the menu item both enters and leaves edit mode.
            toggleNameEditing();
            return true;
        }

        // Builds the share image from the hidden share container, copying the circle row and the
        // app row into it. The image is saved to a file and offered through a chooser. If the
        // builder has zero size, any step yields null, or no app can handle the send, nothing is
        // shared, but the item still counts as handled.
        if (id == R.id.action_share_test_result) {
            final View shareContainer = findViewById(R.id.layout_share_container);
            final ShareImageBuilder shareFragment = new ShareImageBuilder(shareContainer);
            final LinearLayout circles = circlesRow;
            final LinearLayout apps = appRow;
            if (shareFragment.width != 0 && shareFragment.height != 0) {
                ShareImageBuilder.captureInto(circles, shareFragment.resultImage);
                ShareImageBuilder.captureInto(apps, shareFragment.appsImage);
                final LinearLayout shareLayout = shareFragment.shareLayout;
                if (shareLayout != null) {
                    final File file = shareFragment.saveScreenshot(shareLayout);
                    if (file != null && file.exists()) {
                        // The authority string must match the FileProvider declared for this
                        // package, or getUriForFile fails.
                        final Uri uri = FileProvider.getUriForFile(shareFragment.context,
                                "meteor.test.and.grade.internet.connection.speed", file);
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareFragment.context.getString(R.string.text_share));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareFragment.context.getString(R.string.subject_share));
                        // Lets the receiving app read the content URI without storage permission.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setData(uri);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        if (shareIntent.resolveActivity(shareFragment.context.getPackageManager()) != null) {
                            shareFragment.context.startActivity(Intent.createChooser(shareIntent,
                                    shareFragment.context.getString(R.string.share_chooser_title)));
                        }
                    }
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onMapReady(final GoogleMap googleMap) {
        // The map must be handed to MapManager before styling, UI settings or markers, since those
        // go through mapHelper.map.
        mapHelper.setMap(googleMap);
        mapHelper.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));

        // The small map only shows where the test was run: no toolbar, controls or gestures.
        if (mapHelper.map != null) {
            final UiSettings settings = mapHelper.map.getUiSettings();
            settings.setMapToolbarEnabled(false);
            settings.setZoomControlsEnabled(false);
            settings.setScrollGesturesEnabled(false);
            settings.setZoomGesturesEnabled(false);
        }
        mapHelper.addMarker(testResult);

        // center the map slightly above the result's location
        final SpeedTestResult result = testResult;
        // A location of exactly 0,0 counts as none. The camera target is moved 0.0012 degrees
        // north, so it lies below centre: latitude 40.0 centres on 40.0012 at zoom 12.
        if (result != null && (result.latitude != 0.0 || result.longitude != 0.0) && mapHelper.map != null) {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(result.latitude + 0.0012, result.longitude), 12f);
            mapHelper.map.moveCamera(cameraUpdate);
        }

        // Hidden when there is no result or no location, as for the camera above.
        if (result == null || (result.latitude == 0.0 && result.longitude == 0.0)) {
            final View mapView = mapFragment.getView();
            if (mapView != null) {
                mapView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * For a null or empty name it returns null and leaves the result unchanged. Otherwise it sets
     * the name on the same object and returns it. The only caller ignores the return value.
     */
    private static SpeedTestResult applyTestName(final SpeedTestResult result, final String testName) {
        if (testName == null || testName.isEmpty()) {
            return null;
        } else {
            result.name = testName;
            return result;
        }
    }

    /**
     * Flips between label and edit box, refusing when the text is empty. Because nameEdit holds
     * the current name, a result with an empty name cannot enter edit mode either. Leaving edit
     * mode updates the in-memory result and writes the name to the database off the main thread.
     * Entering edit mode focuses the box and shows the keyboard.
     */
    final void toggleNameEditing() {
        if (nameEdit == null || historyItem == null) {
            return;
        }

        final String name = nameEdit.getText().toString();
        if(name == null || name.isEmpty()) {
            nameEdit.requestFocus();
            // Stays in the current mode and shows an error on the box.
            nameEdit.setError(Application.getAppContext().getResources().getString(R.string.please_write_something));
            return;
        }

        // toggle value
        historyItem.started = !historyItem.started;

        nameEdit.setVisibility(historyItem.started ? View.VISIBLE : View.GONE);
        nameView.setVisibility(historyItem.started ? View.GONE : View.VISIBLE);
        nameView.setText(nameEdit.getText().toString());

        if(!historyItem.started) {
            // Updates the in-memory result first, so the marker refresh in the Done handler sees
            // the new name before the database write finishes.
            applyTestName(this.testResult, name);

            // Runs on AsyncTask's serial executor, keeping the database update off the main
            // thread. The id is read when the task runs.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final SpeedTestDao dao = SpeedTestDatabase.getInstance(getApplicationContext()).speedTestDao();
                    dao.updateName(TestDetailsActivity.this.testResult.id, name);
                }
            });
        }
        if(historyItem.started) {
            nameEdit.requestFocus();
            ViewUtils.showKeyboard(nameEdit);
        } else {
            ViewUtils.hideKeyboard(nameEdit);
        }
    }

    @Override
    public void onStop() {
        // Forwards the stop to the map fragment and drops the MapManager; onResume builds a new
        // one.
        mapFragment.onStop();
        mapHelper = null;
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        // Must be created before getMapAsync, because onMapReady uses mapHelper immediately.
        mapHelper = new MapManager(this);
        mapFragment.getMapAsync(this);
    }
}
