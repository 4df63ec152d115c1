/*
 * Turns a share view into images. The constructor finds the share layout and its two image views.
 * It records the layout's size at once and again after the first global layout pass.
 * saveScreenshot draws a view onto a white bitmap of that recorded size and writes it as a JPEG in
 * the app cache directory. captureInto copies a view's current drawing into an ImageView. A null
 * view in the constructor leaves every field unset, so width and height stay 0 and saveScreenshot
 * returns null.
 */
package meteor.test.and.grade.internet.connection.speed.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;

public final class ShareImageBuilder {
    /**
     * A value of 0 means the size has not been measured yet; saveSize only overwrites these fields
     * with positive values.
     */
    public int width = 0;
    public int height = 0;
    public LinearLayout shareLayout;
    public ImageView resultImage;
    public ImageView appsImage;
    public Context context;

    public ShareImageBuilder(View shareView) {
        if (shareView == null) return;
        context = shareView.getContext();
        shareLayout = shareView.findViewById(R.id.layout_share);

        if (shareLayout == null) {
            throw new IllegalArgumentException("Layout is empty!");
        }

        resultImage = shareLayout.findViewById(R.id.result);
        appsImage = shareLayout.findViewById(R.id.apps);
        // Before layout the view usually reports a size of 0, so the size is read again after the
        // first layout pass. The listener then removes itself so later passes do not run it.
        shareLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                shareLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                saveSize(shareLayout);
            }
        });
        // Also reads the size now, which covers a layout that has already been laid out.
        saveSize(shareLayout);
    }

    void saveSize(ViewGroup v) {
        int h = v.getHeight();
        if (h > 0) {
            height = h;
        }
        int w = v.getWidth();
        if (w > 0) {
            width = w;
        }
    }

    public static void captureInto(View v, ImageView result) {
        if (v == null) return;
        int height = v.getHeight();

        // Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0, so v
        // must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(canvas);

        result.setImageBitmap(bitmap);
    }

    public File saveScreenshot(View shareView) {
        if (width == 0 || height == 0) {
            return null;
        }
        // The bitmap takes the recorded layout size, not shareView's own size, so a view of
        // another size is cropped or padded with white.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // JPEG has no alpha channel; painting white first gives transparent regions a white
        // background in the output.
        c.drawColor(Color.WHITE);
        shareView.draw(c);

        // The file name is fixed, so each save overwrites the previous image.
        File result = new File(context.getCacheDir(), "RaltaTia_SpeedTest.jpg");
        try (FileOutputStream fos = new FileOutputStream(result)) {
            // Quality 70 on the 0 to 100 scale.
            b.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            // Write errors are only logged, and the same File is still returned afterwards; its
            // contents may be absent or partial.
            ErrorLogger.logException(e);
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
        return result;
    }
}
