/*
 * Shows speed test results as markers on a Google map, with three filter labels (all, best, worst)
 * and top statistics for test count, place count and cellular versus Wi-Fi share. onResume creates
 * a MapManager and adds a child SupportMapFragment, whose getMapAsync leads to onMapReady.
 * onMapReady hands the map to the MapManager and loads markers for the saved filter. onPause
 * removes the child fragment and nulls the controller, so each resume rebuilds both. Database
 * reads run on AsyncTask workers and post their view changes to the UI thread, and the map
 * operations here return early while mapController is null. The chosen filter is held in
 * currentFilter and saved to AppPreferences under "pref_map_filter".
 */
package meteor.test.and.grade.internet.connection.speed.experience;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.callback.ResultCallback;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.map.MapManager;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.DateFormatter;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.result.ResultLabel;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

public final class MapResultsFragment extends androidx.fragment.app.Fragment implements OnMapReadyCallback {

    /**
     * Non-null only from an onResume that added the map fragment until the next onPause. Every map
     * method in this class tests it first.
     */
    public MapManager mapController;

    /**
     * Created in the constructor with the no-argument Handler, so it posts to the looper of the
     * thread that constructed the fragment. Only showResultDelayed uses it.
     */
    private Handler handler;
    /**
     * Makes onResume add the child map fragment and controller once per resume/pause cycle.
     * onPause resets it.
     */
    private boolean mapFragmentAdded;
    /**
     * Starts from the saved preference at construction. Label clicks change it and save it again.
     */
    AppPreferences.MapFilter currentFilter;
    private SupportMapFragment mapFragment;
    private boolean mapReady;

    private View rootView;
    private FrameLayout mapContainer;
    private CardView gpsSwitchedOnLayout;
    private CardView noPermissionLayout;

    private TextView allResultsView;
    private TextView bestResultView;
    private TextView worstResultView;

    public MapResultsFragment() {
        handler = new Handler();
        mapFragmentAdded = false;
        currentFilter = AppPreferences.getMapFilter();
    }

    public static MapResultsFragment newInstance(int i) {
        Bundle b = new Bundle();
        b.putInt("object", i);
        MapResultsFragment mm = new MapResultsFragment();
        mm.setArguments(b);
        return mm;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapContainer = rootView.findViewById(R.id.mapContainer);

        allResultsView = rootView.findViewById(R.id.tvAllResults);
        bestResultView = rootView.findViewById(R.id.tvBestResult);
        worstResultView = rootView.findViewById(R.id.tvWorstResult);
        // Labels in fixed order ALL, BEST, WORST. Each click listener captures its index into this
        // list.
        final List<ResultLabel> labels = new ArrayList<ResultLabel>(3);
        labels.add(new ResultLabel(allResultsView, AppPreferences.MapFilter.ALL));
        labels.add(new ResultLabel(bestResultView, AppPreferences.MapFilter.BEST));
        labels.add(new ResultLabel(worstResultView, AppPreferences.MapFilter.WORST));
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            final ResultLabel label = labels.get(i);
            label.textView.setClickable(true);
            label.textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ResultLabel selectedLabel = labels.get(position);
                    AppPreferences.MapFilter selectedFilter = selectedLabel.entry;
                    // Clicking the label that is already selected does nothing: no save, no
                    // restyle, no reload.
                    if (currentFilter != selectedFilter) {
                        currentFilter = selectedFilter;
                        // commit() writes the filter's int value to disk synchronously on the UI
                        // thread.
                        AppPreferences.getPreferences().edit().putInt("pref_map_filter", currentFilter.value).commit();
                        // Every label is reset to the normal style. Only the one matching the new
                        // filter is restyled, and selectFilter reloads the markers and logs one
                        // analytics event.
                        for (int j = 0; j < labels.size(); j++) {
                            ResultLabel entry = labels.get(j);
                            entry.textView.setBackgroundResource(R.drawable.button_white_toggle_normal);
                            // The color int -1 is opaque white, the unselected text color.
                            entry.textView.setTextColor(-1);
                            if (currentFilter == entry.entry) {
                                selectFilter(entry);
                                Analytics.INSTANCE.trackEvent("MapFragment", "Filter map", currentFilter.name(), 0);
                            }
                        }
                    }
                }
            });
            // Highlights the saved filter on creation. mapController is still null here until onResume()
            // runs, so loadResults returns early.
            if (currentFilter == label.entry) {
                selectFilter(label);
            }
        }

        gpsSwitchedOnLayout = rootView.findViewById(R.id.layoutGpsSwitchedOn);
        noPermissionLayout = rootView.findViewById(R.id.layoutNoPermission);

        ((FloatingActionButton) rootView.findViewById(R.id.fabLocation)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing before onResume has created the controller, or when the host is not
                // a MainActivity.
                if (mapController == null) {
                    return;
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (!(activity instanceof MainActivity)) {
                    return;
                }
                MainActivity mainActivity = (MainActivity) activity;
                // Reads lastLocation right after asking for a fetch. If it is still null, the
                // camera does not move.
                mainActivity.fetchLastLocation();
                Location lastLocation = mainActivity.lastLocation;
                if (lastLocation != null) {
                    MapManager mapManager = mapController;
                    LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    // Moves the camera to zoom 12 when the map can zoom in that far.
                    if (mapManager.map != null && !(12.0f > mapManager.map.getMaxZoomLevel())) {
                        mapManager.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
                    }
                }
            }
        });

        // The statistics need database queries, so they run off the UI thread and post their text
        // back.
        AsyncTask.execute(new Runnable() {
            public void run() {
                showTopStats(rootView);
            }
        });

        // The host context must implement ResultCallback, or this cast throws.
        ResultCallback callback = (ResultCallback) getContext();
        callback.onResult(this);

        return rootView;
    }

    /**
     * Styles the label as selected and loads markers for currentFilter. Callers invoke it only
     * when that filter equals the label's entry.
     */
    private void selectFilter(ResultLabel label) {
        label.textView.setBackgroundResource(R.drawable.button_white_toggle_selected);
        label.textView.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
        loadResults(currentFilter);
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // mapReady keeps a second ready callback from setting the map again. It is reset in onPause()
        // together with the map fragment.
        if (!mapReady) {
            mapReady = true;
            MapManager mapController = this.mapController;
            if (mapController == null) {
                return;
            }
            mapController.setMap(googleMap);
            mapController.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));
            // Markers load only when the child map fragment still exists. refreshMap takes the
            // filter from preferences.
            if (mapFragment != null) {
                refreshMap();
            }
        }
    }

    /**
     * Runs its queries on the caller's thread, from the worker in onCreateView or from
     * refreshStats. Percentages round each share: 3 mobile tests of 12 give 0.25, shown as 25%
     * cellular and 75% Wi-Fi.
     */
    private void showTopStats(View view) {
        SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(getContext()).speedTestDao();
        final long count = speedTestDao.getCount();
        final long placeCount = speedTestDao.getPlaceCount();
        final float cellShare = cellPercentage();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((TextView) view.findViewById(R.id.tvTopStatsTestsValue)).setText("" + count);
                ((TextView) view.findViewById(R.id.tvTopStatsPlacesValue)).setText("" + placeCount);
                ((TextView) view.findViewById(R.id.tvTopStatsPercenteCellValue)).setText(Math.round(cellShare * 100.0f) + "%");
                ((TextView) view.findViewById(R.id.tvTopStatsPercenteWifiValue)).setText(Math.round((1.0f - cellShare) * 100.0f) + "%");
            }
        });
    }

    /**
     * Mobile tests divided by all tests. With no tests it returns 0 instead of dividing by zero,
     * so the stats show 0% cellular and 100% Wi-Fi.
     */
    private float cellPercentage() {
        long mobileCount = SpeedTestDatabase.getInstance(getContext()).speedTestDao().getMobileCount();
        long count = SpeedTestDatabase.getInstance(getContext()).speedTestDao().getCount();
        if (count > 0) {
            return (((float) mobileCount) * 1.0f) / ((float) count);
        }
        return 0.0f;
    }

    /**
     * Without a controller it returns at once. Otherwise the worker picks the query by filter and
     * the UI thread redraws the markers.
     */
    private void loadResults(final AppPreferences.MapFilter filter) {
        if (mapController == null) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            public void run() {
                final SpeedTestResult bestResult;
                final SpeedTestResult lastResult;
                final List<SpeedTestResult> results = new ArrayList<>();
                // Window for ALL: everything newer than the ALL_TIME duration before now.
                long since = System.currentTimeMillis() - DateFormatter.TimeUnit.ALL_TIME.durationMillis;
                SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(getContext()).speedTestDao();
                switch (filter) {
                    case ALL:
                        lastResult = speedTestDao.getLatest();
                        List<SpeedTestResult> allResults = speedTestDao.getSince(since);
                        // bestResult holds the fastest result for BEST and the slowest for WORST.
                        // Only ALL fills the list, together with the latest result.
                        bestResult = null;
                        results.addAll(allResults);
                        break;
                    case BEST:
                        bestResult = speedTestDao.getFastest();
                        lastResult = null;
                        break;
                    case WORST:
                        bestResult = speedTestDao.getSlowest();
                        lastResult = null;
                        break;
                    default:
                        bestResult = null;
                        lastResult = null;
                        break;
                }

                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again on the UI thread because onPause() may have cleared
                        // mapController while the query ran.
                        if (mapController == null) {
                            return;
                        }
                        mapController.clear();
                        if (!results.isEmpty()) {
                            for (SpeedTestResult result : results) {
                                addResult(result);
                            }
                        }
                        if (bestResult != null) {
                            addResult(bestResult);
                            mapController.focusOnLocation(bestResult);
                        }
                        // For ALL the latest result is added once more after the full list, and
                        // the camera focuses on it.
                        if (lastResult != null) {
                            addResult(lastResult);
                            mapController.focusOnLocation(lastResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Null results and results for which AppConfigLoader.getOverallRating returns null get no
     * marker.
     */
    public final void addResult(SpeedTestResult result) {
        if (mapController == null) {
            return;
        }
        if (result != null) {
            if (AppConfigLoader.getOverallRating(getContext(), result) != null) {
                mapController.addMarker(result);
            }
        }
    }

    /**
     * Uses the filter stored in preferences rather than currentFilter. The two match because every
     * change to currentFilter is saved.
     */
    public final void refreshMap() {
        if (mapController == null) {
            return;
        }
        loadResults(AppPreferences.getMapFilter());
    }

    /**
     * After 300 ms on the handler's thread, replaces all markers with this one result and centres
     * on it. A null result or a missing controller leaves the map alone.
     */
    private void showResultDelayed(final SpeedTestResult result) {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mapController == null) {
                    return;
                }
                if (result != null) {
                    mapController.clear();
                    mapController.addMarker(result);
                    mapController.focusOnLocation(result);
                }
            }
        }, 300);
    }

    public final void refreshStats() {
        showTopStats(rootView);
    }

    public final void showLastResult() {
        // Queries the latest result on the caller's thread.
        showResultDelayed(SpeedTestDatabase.getInstance(getContext()).speedTestDao().getLatest());
    }

    /**
     * Only resets the camera; markers stay.
     */
    public final void clearMap() {
        MapManager mapManager = mapController;
        if (mapManager == null) {
            return;
        }
        mapManager.resetCamera();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // the map fragment is added once and the map is requested asynchronously
        if (!mapFragmentAdded) {
            // A new controller each cycle. The map it needs arrives later through onMapReady.
            mapController = new MapManager(getContext());
            mapFragment = new SupportMapFragment();
            FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
            beginTransaction.add(mapContainer.getId(), mapFragment);
            // A failed commit is logged, not rethrown, and the rest of the setup still runs.
            try {
                beginTransaction.commit();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // -1 is MATCH_PARENT for both sides. The margin is 1.8 dp converted to pixels.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            int dpToPx = (int) ViewUtils.dpToPixelsFloat(getContext(), 1.8f);
            layoutParams.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
            // Start and end margins exist only from API 17, so older devices get left and right
            // margins only.
            if (Build.VERSION.SDK_INT >= 17) {
                layoutParams.setMarginEnd(dpToPx);
                layoutParams.setMarginStart(dpToPx);
            }

            // commit() only schedules the transaction, so the child's view may not exist yet. The
            // layout params are applied only when it does.
            View view = mapFragment.getView();
            if (view != null) {
                view.setLayoutParams(layoutParams);
            }
            SupportMapFragment fragment = mapFragment;
            if (fragment != null) {
                fragment.getMapAsync(this);
            }
            mapFragmentAdded = true;
        }

        // Either coarse or fine location permission is enough to show the map controls.
        boolean hasLocationPermission = androidx.core.content.ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(Application.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;

        // Without permission, the panel with a settings button is shown and the location-services
        // check is skipped.
        if (!hasLocationPermission) {
            rootView.findViewById(R.id.btSettingsPermissionMapFragment).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewUtils.openAppSettings(getActivity());
                }
            });
            noPermissionLayout.setVisibility(View.VISIBLE);
            return;
        }
        noPermissionLayout.setVisibility(View.GONE);

        // The gpsSwitchedOnLayout panel is shown when device location is off and hidden when it is
        // on.
        if (ViewUtils.isLocationEnabled(getContext())) {
            gpsSwitchedOnLayout.setVisibility(View.GONE);
        } else {
            gpsSwitchedOnLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPause() {
        // Removes the child map fragment and resets all state, so the next onResume() rebuilds both the
        // map and the controller.
        SupportMapFragment fragment = mapFragment;
        // When no map fragment exists, nothing is reset and the next onResume keeps the current
        // state.
        if (fragment != null) {
            FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
            beginTransaction.remove(fragment);
            try {
                beginTransaction.commit();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            mapReady = false;
            mapFragmentAdded = false;
            mapController = null;
        }
        super.onPause();
    }
}
