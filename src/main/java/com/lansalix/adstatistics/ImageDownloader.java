/*
 * Each download call starts its own background task, which fetches the URL over HTTP, decodes the
 * body into a bitmap and then sets it on the given ImageView on the UI thread. The task keeps its
 * view from construction until onPostExecute, and any failure leaves that view as it was.
 */
package com.lansalix.adstatistics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

// Fetches an image off the UI thread and shows it in its view.
public class ImageDownloader {

    /**
     * A new task is built on each call because an AsyncTask runs only once; earlier tasks for the
     * same view are not cancelled.
     */
    public void download(String url, ImageView imageView) {
        new BitmapDownloaderTask(imageView).execute(url);
    }

    private static class BitmapDownloaderTask extends AsyncTask<String, Integer, Bitmap> {
        private final ImageView imageView;

        BitmapDownloaderTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            AndroidHttpClient client = AndroidHttpClient.newInstance("");
            try {
                HttpResponse response = client.execute(new HttpGet(params[0]));
                // Only a 200 response is decoded; a 404 for a missing icon yields null.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This close is reached after the catch, so it also runs when the request threw an
            // Exception.
            client.close();
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null here means a failed request, a non-200 status or undecodable data.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
