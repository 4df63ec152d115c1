/*
 * Shows speed test results as markers on a GoogleMap and moves its camera. The map arrives later
 * through setMap, so each map operation first checks for it and does nothing, or returns null or
 * false, until then. Each marker carries its result as a tag and is indexed in markers by result
 * id, and clear empties both that index and the map. Icons come from one MarkerIconFactory built
 * with the same context.
 */
package meteor.test.and.grade.internet.connection.speed.map;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.ratings.Rating;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public final class MapManager
{
	public Map<Integer, Marker> markers = new HashMap<>();
	public GoogleMap map;
	public Context context;
	public MarkerIconFactory markerIconFactory;
	/**
	 * Target used by resetCamera, shown at zoom 0.
	 */
	private static final LatLng defaultCenter = new LatLng(51.5074, 0.1278);

	public MapManager(Context context)
	{
		this.context = context;
		markerIconFactory = new MarkerIconFactory(context);
	}

	public final void setMap(GoogleMap map)
	{
		// A null argument is ignored, so any map already set stays in use.
		if (map != null)
		{
			this.map = map;
			this.map.getUiSettings().setMapToolbarEnabled(false);
			this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
			{
				@Override
				public boolean onMarkerClick(Marker marker)
				{
					// The map's own handling (centring on the marker) applies.
					return false;
				}
			});
		}
	}

	/**
	 * Returns false when no map is set, or when setMapStyle throws; the exception is logged and
	 * not rethrown.
	 */
	public final boolean setMapStyle(MapStyleOptions style)
	{
		if (map != null)
		{
			try
			{
				return map.setMapStyle(style);
			}
			catch (Exception e)
			{
				ErrorLogger.logException(e);
			}
		}
		return false;
	}


	public final Marker addMarker(SpeedTestResult testResult)
	{
		// A result at exactly 0,0 is treated as having no location and gets no marker.
		if (testResult == null || (testResult.latitude == 0 && testResult.longitude == 0))
		{
			return null;
		}

		if (map == null)
		{
			return null;
		}

		Marker marker;

		String speedLong = testResult.name;
		// The rating sets the colour of the icon's circle and triangle.
		Rating rating = AppConfigLoader.getOverallRating(context, testResult);
		// The random offsets place the drawn marker near, not exactly on, the stored coordinates,
		// while the tag still holds the unshifted result.
		double difLat = ViewUtils.randomOffset();
		double difLon = ViewUtils.randomOffset();
		MarkerOptions markerOpt = new MarkerOptions();
		markerOpt.position(new LatLng(testResult.latitude + difLat, testResult.longitude + difLon));
		markerOpt.icon(markerIconFactory.createMarkerIcon(speedLong, rating));

		marker = map.addMarker(markerOpt);
		// The tag lets marker callbacks recover the full result. A second result with the same id
		// replaces the index entry, but the earlier marker stays drawn until clear.
		marker.setTag(testResult);
		markers.put(testResult.id, marker);
		return marker;

	}

	public final void focusOnLocation(SpeedTestResult location)
	{
		if (location == null || (location.latitude == 0 && location.longitude == 0))
		{
			return;
		}
		if (map == null)
		{
			return;
		}

		double latt = location.latitude;
		double lonn = location.longitude;

		// Moves the camera centre 0.0012 degrees north of the result, so the result appears
		// slightly below the centre at zoom 12.
		latt = latt + 0.0012;

		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latt, lonn), 12);
		map.moveCamera(cameraUpdate);
	}

	public final void resetCamera()
	{
		if (map == null)
		{
			return;
		}

		// Animated, unlike focusOnLocation, which jumps the camera at once.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultCenter, 0));
	}

	public final void clear()
	{
		// The index is emptied even when no map has been set yet.
		if (markers != null)
		{
			markers.clear();
		}

		if (map != null)
		{
			map.clear();
		}
	}


}
