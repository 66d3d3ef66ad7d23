package devTools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows pictures in ImageViews: from the server (kept in a cache folder under the app's files
 * dir, in the sub-folder the caller names), from a local file or content Uri, and SVG icons.
 * Network pictures load on a worker thread; a failure leaves the view as it is (or shows the
 * given placeholder).
 */
public class myImageLoader {

    private final File root;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public myImageLoader(Context context) {
        root = cacheRoot(context);
    }

    /** The image cache folder (made when missing). */
    static File cacheRoot(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }

    /** Decodes at a size no smaller than about w x h (0 keeps the full size); null when not a picture. */
    static Bitmap decode(byte[] data, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (w > 0 && h > 0 && options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private File cacheFile(String cacheDir, String fileName) {
        File dir = new File(root, cacheDir);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    private static String fileNameOf(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        return path == null || path.isEmpty() ? String.valueOf(url.hashCode()) : path;
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return apiClass.readAll(in);
        }
    }

    /** The picture's bytes from the cache file, or downloaded into it. */
    private static byte[] cachedOrDownload(String url, File cached, boolean refresh) throws IOException {
        if (!refresh && cached.exists()) {
            return readFile(cached);
        }
        byte[] data = apiClass.fetch(url, null);
        try (OutputStream out = new FileOutputStream(cached)) {
            out.write(data);
        }
        return data;
    }

    private interface Loader {
        Bitmap load() throws Exception;
    }

    /** Runs the loader off the main thread and shows its picture, unless the view was given another URL tag meanwhile. */
    private void showLater(final String url, final ImageView view, final int placeholderRes, final Loader loader) {
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loader.load();
                } catch (Exception e) {
                    Log.w("myImageLoader", url, e);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    public void run() {
                        Object tag = view.getTag();
                        if (tag instanceof String && !tag.equals(url)) {
                            return;
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (placeholderRes != 0) {
                            view.setImageResource(placeholderRes);
                        }
                    }
                });
            }
        }).start();
    }

    /** A server picture kept in cacheDir; refresh downloads it again even when a copy is kept. */
    public void DisplayImage(final String url, Activity activity, ImageView view, String cacheDir, final int w, final int h, final boolean refresh) {
        final File cached = cacheFile(cacheDir, fileNameOf(url));
        showLater(url, view, 0, new Loader() {
            public Bitmap load() throws Exception {
                return decode(cachedOrDownload(url, cached, refresh), w, h);
            }
        });
    }

    /** A server picture kept in cacheDir; placeholderRes shows while it loads and stays when it fails. */
    public void DisplayImage(final String url, Activity activity, ImageView view, String cacheDir, final int w, final int h, int placeholderRes) {
        final File cached = cacheFile(cacheDir, fileNameOf(url));
        view.setImageResource(placeholderRes);
        showLater(url, view, placeholderRes, new Loader() {
            public Bitmap load() throws Exception {
                return decode(cachedOrDownload(url, cached, false), w, h);
            }
        });
    }

    /** A server picture fetched every time, never kept. */
    public void DisplayLiveImage(final String url, Activity activity, ImageView view, final int w, final int h) {
        showLater(url, view, 0, new Loader() {
            public Bitmap load() throws Exception {
                return decode(apiClass.fetch(url, null), w, h);
            }
        });
    }

    /**
     * An SVG icon kept in cacheDir as fileName, drawn at w x h and painted in tintHex. A file that
     * is not SVG is shown as a plain picture, tinted the same way.
     */
    public void DisplaySVG(final String url, String fileName, ImageView view, String cacheDir, final String tintHex, final int w, final int h) {
        final File cached = cacheFile(cacheDir, fileName);
        showLater(url, view, 0, new Loader() {
            public Bitmap load() throws Exception {
                byte[] data = cachedOrDownload(url, cached, false);
                Bitmap bitmap;
                try {
                    SVG svg = SVG.getFromInputStream(new ByteArrayInputStream(data));
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, w, h));
                } catch (Exception notSvg) {
                    bitmap = decode(data, w, h);
                }
                return bitmap == null ? null : appHelpers.tintImage(bitmap, Color.parseColor(tintHex));
            }
        });
    }

    private static Bitmap turn(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A picked picture (content Uri), set at once; upright turns it by its EXIF orientation. */
    public void DisplayLocalImage(Uri uri, Activity activity, ImageView view, boolean upright, int w, int h) throws IOException {
        byte[] data;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            data = apiClass.readAll(in);
        }
        Bitmap bitmap = decode(data, w, h);
        if (bitmap == null) {
            throw new IOException(uri + " is not a picture");
        }
        view.setImageBitmap(upright ? turn(bitmap, appHelpers.getCameraPhotoOrientation(activity, uri)) : bitmap);
    }

    /**
     * A picture file on the device, set at once. upright turns it by its EXIF orientation; scale
     * decodes it down to about w x h. When it can't be read, placeholderRes (if not 0) is shown.
     */
    public void DisplayImageOfline(String path, ImageView view, boolean upright, boolean scale, int w, int h, int placeholderRes) {
        Bitmap bitmap = null;
        try {
            bitmap = decode(readFile(new File(path)), scale ? w : 0, scale ? h : 0);
            if (bitmap != null && upright) {
                bitmap = turn(bitmap, appHelpers.uprightDegrees(new ExifInterface(path)));
            }
        } catch (IOException e) {
            Log.w("myImageLoader", path, e);
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
    }

    /** Saves the bitmap as PNG in the cache sub-folder dir. */
    public void SaveBitmap(Bitmap bitmap, String dir, String fileName) throws IOException {
        try (OutputStream out = new FileOutputStream(cacheFile(dir, fileName))) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot save " + fileName);
            }
        }
    }

    /** Removes a kept picture, so the next display fetches it again. */
    public void DeleteImage(String fileName, String dir) {
        new File(new File(root, dir), fileName).delete();
    }
}
