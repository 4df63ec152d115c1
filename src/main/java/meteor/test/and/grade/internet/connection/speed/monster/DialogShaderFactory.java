package meteor.test.and.grade.internet.connection.speed.monster;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

/**
 * Dims the screen behind a monster dialog except for a clear spotlight on the view it points at.
 */
final class DialogShaderFactory extends ShapeDrawable.ShaderFactory {
    static final int DIM_COLOR = 0xBF56688A;

    private final MonsterDialog dialog;

    DialogShaderFactory(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Shader resize(int width, int height) {
        // The anchor's screen position is read on every resize, so the spotlight follows the view
        // wherever it is when the drawable is resized.
        View anchor = dialog.anchorView;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        float centerX = location[0] + anchor.getWidth() / 2f;
        float centerY = location[1] + anchor.getHeight() / 2f;
        // RadialGradient rejects a radius of zero or less, hence the floor of 1 for an unmeasured
        // view. A 200 x 80 view gets radius 200: clear out to 160 px, then fading to dim at 200.
        float radius = Math.max(1f, Math.max(anchor.getWidth(), anchor.getHeight()));
        // CLAMP keeps the last colour, DIM_COLOR, everywhere past the radius.
        return new RadialGradient(centerX, centerY, radius,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, DIM_COLOR},
                new float[]{0f, 0.8f, 1f}, Shader.TileMode.CLAMP);
    }
}
