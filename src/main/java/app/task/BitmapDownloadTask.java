/*
 * Downloads an image over HTTP on a background thread and hands the decoded Bitmap, or null on any
 * failure, to a callback on the main thread. setCallback must be called before execute, because
 * onPostExecute invokes the callback unconditionally.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapDownloadTask extends AsyncTask<Void, Void, Bitmap> {
    public static final String TAG = BitmapDownloadTask.class.getSimpleName();
    private BitmapCallback callback;
    private String url;

    public BitmapDownloadTask(String url, String mobileNumber) {
        super();
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Void... args) {
        Log.d(TAG, "url=" + url);
        Bitmap bitmap = fetchBitmap(url);
        return bitmap;
    }

    /**
     * Returns null when the URL is malformed, the connection or read fails, or BitmapFactory
     * cannot decode the stream; these errors are only printed. The stream is closed in finally
     * whether or not decoding succeeded.
     */
    public Bitmap fetchBitmap(String requestUrl) {
        Bitmap bitmap = null;
        BufferedInputStream in = null;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(connection.getInputStream());
            bitmap = BitmapFactory.decodeStream(in);
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The expression tests for null, so this logs true when the download produced no bitmap.
        Log.d(TAG, "bitmap=" + (null == bitmap));
        callback.onBitmapLoaded(bitmap);
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
