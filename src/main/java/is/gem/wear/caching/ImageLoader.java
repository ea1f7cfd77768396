/*
 * Shows remote images in image views through two cache levels. DisplayImage records the wanted URL
 * for the view and shows a bitmap already in memory at once. Otherwise it shows the launcher icon
 * and queues a job on a three-thread pool. The job reads or downloads the file through getBitmap,
 * keeps the decoded bitmap in memory and posts back to the main thread, which sets it only if the
 * view still wants that URL. clearCache empties both the memory map and the file folder.
 */
package is.gem.wear.caching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import is.gem.wear.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs: fetched off the UI thread into a file cache in the app's cache folder,
 * decoded and kept in memory.
 */
public class ImageLoader {
    /**
     * Entries stay until clearCache empties the map. It is synchronized because pool threads write
     * it while the main thread reads it.
     */
    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * The URL each view was last asked to show, so that a reused row keeps only its own image.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * At most three downloads run at once; later requests wait in the pool's queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Posts results to the main thread, the only thread allowed to touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded before either branch, so a later request for another URL on the same view wins
        // the check made on the main thread.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Stays in place if the background load fails and returns null.
        imageView.setImageResource(R.drawable.ic_launcher);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = getBitmap(url);
                if (loaded == null) {
                    return;
                }
                memoryCache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        // A file already on disk is decoded without network access; only a missing one is
        // downloaded.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            // Each download is copied into its own file and renamed when whole, so a reader finds
            // no file or a complete one.
            File temp = null;
            try {
                temp = File.createTempFile("image", null, cacheDir);
                InputStream is = new URL(url).openStream();
                OutputStream os = new FileOutputStream(temp);
                Utils.CopyStream(is, os);
                os.close();
                is.close();
                temp.renameTo(file);
            } catch (Exception e) {
                Log.e("ImageLoader", "Unable to fetch " + url, e);
                if (temp != null) {
                    temp.delete();
                }
                return null;
            }
        }
        // decodeFile gives null for data that is not an image, which the job treats as a failed
        // load.
        return BitmapFactory.decodeFile(file.getPath());
    }

    public void clearCache() {
        memoryCache.clear();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
