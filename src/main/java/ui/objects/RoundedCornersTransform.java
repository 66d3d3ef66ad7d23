/*
 * Picasso transformation that redraws a picture into a new bitmap with rounded corners, the radius
 * scaling with its shorter side.
 */
package ui.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds a picture's corners; the radius is the ratio times the shorter side (0.25 for icons).
 */
public class RoundedCornersTransform implements Transformation {

    private final float ratio;

    public RoundedCornersTransform(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // For example, ratio 0.25 on a 200 x 120 picture gives a radius of 30.
        float radius = ratio * Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Picasso expects the source to be recycled whenever a new bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // The ratio is part of the key, so Picasso caches each rounding separately.
        return "rounded_corners_" + ratio;
    }
}
