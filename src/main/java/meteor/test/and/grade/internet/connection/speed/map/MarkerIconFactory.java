/*
 * Renders map marker icons from a single layout inflated once in the constructor. Each
 * createMarkerIcon call rewrites that shared view's label and colours, lays it out at its natural
 * size, and draws it into a new bitmap that becomes the icon. Because every call overwrites the
 * same view, calls must run one at a time.
 */
package meteor.test.and.grade.internet.connection.speed.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.ratings.Rating;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;

public final class MarkerIconFactory
{
	/**
	 * Stays null when the context is null or inflation throws NullPointerException;
	 * createMarkerIcon then fails at its first findViewById.
	 */
	private View markerView;
	public MarkerIconFactory(Context context)
	{
		if (context != null)
		{
			try
			{
				markerView = ((LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.marker_normal, null);
			}
			catch (NullPointerException e)
			{
				ErrorLogger.logException(e);
			}
		}
	}

	public final com.google.android.gms.maps.model.BitmapDescriptor createMarkerIcon(String speedLong, Rating rating)
	{
		// A null rating is drawn as POOR, and a null label as empty text.
		if (rating == null)
		{
			rating = Rating.POOR;
		}

		if (speedLong == null)
		{
			speedLong = "";
		}


		CircularTextView speedLabel = (CircularTextView) markerView.findViewById(R.id.markerLabel);
		speedLabel.setPerformance(rating);
		speedLabel.setLabelText(speedLong);

		View triangle = markerView.findViewById(R.id.vBottomTriangle);
		int kol = PerformanceColors.INSTANCE.getColor(rating);
		// mutate() gives this view its own drawable state, so the tint does not spread to other
		// drawables loaded from the same resource.
		triangle.getBackground().mutate().setColorFilter(kol, PorterDuff.Mode.SRC_ATOP);

		// Passing UNSPECIFIED lets the view take its preferred size, which then sets the bitmap's
		// dimensions.
		markerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());

		markerView.buildDrawingCache();
		// If the view measures zero in either dimension, Bitmap.createBitmap throws
		// IllegalArgumentException.
		Bitmap returnedBitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(),
			Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
		// The background is painted first so that the view's own drawing lands on top of it.
		Drawable drawable = markerView.getBackground();
		if (drawable != null)
		{
			drawable.draw(canvas);
		}
		markerView.draw(canvas);

		try
		{
			return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(returnedBitmap);
		}
		catch (Exception e)
		{
			ErrorLogger.logException(e);
			return com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker();
		}
	}


}
