package devTools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Loads a picture from a URL into an ImageView off the main thread, with rounded corners of the
 * given radius (px) when rounded is true. A reply that is JSON {"data":{"url":...}} (a picture
 * address given instead of the picture) is followed once. A failure leaves the view as it is.
 */
public class DownloadImageTask {

    private final ImageView view;
    private final boolean rounded;
    private final int radius;

    public DownloadImageTask(ImageView view, boolean rounded, int radius) {
        this.view = view;
        this.rounded = rounded;
        this.radius = radius;
    }

    public void execute(final String url) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    byte[] data = apiClass.fetch(url, null);
                    Bitmap bitmap = myImageLoader.decode(data, 0, 0);
                    if (bitmap == null) {
                        String next = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONObject("data").getString("url");
                        bitmap = myImageLoader.decode(apiClass.fetch(next, null), 0, 0);
                    }
                    if (bitmap == null) {
                        return;
                    }
                    final Bitmap result = rounded ? round(bitmap) : bitmap;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            view.setImageBitmap(result);
                        }
                    });
                } catch (Exception e) {
                    Log.w("DownloadImageTask", url, e);
                }
            }
        }).start();
    }

    private Bitmap round(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
