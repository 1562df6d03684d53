/*
 * Fetches an ad configuration from a remote server, parses it into static fields, and reports it
 * to the caller through a NewAdNotify callback. It also builds dialogs that list up to two
 * self-promoted apps from that configuration. checkAdNew stores the activity and callback in
 * shared static state, then either starts a background GET through checkNewADTask or, once
 * hasResult is set, replays the cached values at once. The task's onPostExecute splits the
 * response on '*' and fills the flags, IDs and self-ad slots that dialogBack and dialog later
 * read, and self-ad taps fire a StatTask GET before opening the ad's URL.
 */
package com.lansalix.adstatistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NewAdCtrl {
    /**
     * Starts true and is overwritten from the first response field; it is forced false when the
     * response has two to five fields.
     */
    public static boolean isShowAd = true;
    /**
     * Holds only the most recent task; each checkAdNew call made before a result arrives replaces
     * it with a new request.
     */
    static checkNewADTask checkAdTaskNew = null;
    /**
     * Set once a response with at least two fields is parsed; after that checkAdNew skips the
     * network and reports the cached values.
     */
    public static boolean hasResult = false;

    /**
     * Replaced on every checkAdNew call, so when a pending task finishes only the latest caller is
     * notified.
     */
    public static NewAdNotify newNotify = null;

    /**
     * Filled from response indices 5 and 4 respectively, and only when the response has at least
     * six fields; otherwise they keep their previous values.
     */
    public static String adModId = "";
    public static String adModInId = "";

    /**
     * First self-ad slot, filled from response indices 7 to 10 when selfAdSize is at least 1.
     */
    public static String selfAdUrl0;
    public static String selfAdName0;
    public static String selfAdIcon0;
    public static String selfAdDes0;

    /**
     * Second self-ad slot, filled from response indices 11 to 14 when selfAdSize is at least 2.
     */
    public static String selfAdUrl1;
    public static String selfAdName1;
    public static String selfAdIcon1;
    public static String selfAdDes1;

    /**
     * Number of self-ad slots, clamped in onPostExecute to what the response actually carries; the
     * dialogs fill their ad views only when it is at least 2.
     */
    public static int selfAdSize = 0;

    /**
     * The dialogs, the stat clicks and the MAC lookups all read this activity, so checkAdNew must
     * run before any dialog method is called.
     */
    public static Activity mAct = null;

    /**
     * Created on the first checkAdNew call and shared by both dialogs for loading icons.
     */
    public static ImageDownloader imgDown = null;

    /**
     * Before a result exists, each call starts a new request and the callback fires later on the
     * main thread; after a result, the callback fires synchronously with the cached values.
     */
    static public void checkAdNew(Activity act, NewAdNotify notify) {
        newNotify = notify;
        mAct = act;
        if (imgDown == null)
            imgDown = new ImageDownloader();

        if (!hasResult) {
            checkAdTaskNew = new checkNewADTask();
            String pack = act.getPackageName();
            String lang = Locale.getDefault().getLanguage();
            // An empty string here is sent as an empty mac parameter rather than stopping the
            // request.
            String mac = getLocalMacAddress(act);
            checkAdTaskNew.execute("http://ads.example/ad/get_new_ad.php?package="
                    + pack + "&mac=" + mac + "&lang=" + lang);
            Log.e("fff", "#############" + pack);
        } else {
            // The argument order matches onPostExecute, with adModId passed before adModInId.
            newNotify.notify(isShowAd, interstitialAdType, videoAdType,
                    moreAdType, adModId, adModInId);
        }
    }

    static AlertDialog dialog = null;

    /**
     * Builds the back-press dialog. Cancel dismisses it, like opens the store page for this app's
     * package, and quit dismisses it and finishes mAct.
     */
    public static void dialogBack() {
        LayoutInflater inflater = LayoutInflater.from(mAct);
        View appsView = inflater.inflate(R.layout.nv_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(R.string.thanks1);
        // With fewer than two slots the inflated view is never attached, so a response carrying a
        // single self-ad shows only the title and buttons.
        if (selfAdSize >= 2) {
            View view1 = appsView.findViewById(R.id.nvnv_item1);
            view1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each tap sends a stat request tagged pos0 and ignores its result, then opens
                    // the ad URL from response index 10.
                    StatTask listTask = new StatTask();
                    String pack = mAct.getPackageName();
                    String lang = Locale.getDefault().getLanguage();
                    String mac = getLocalMacAddress(mAct);
                    listTask.execute("http://stats.example/ad/stat.php?package="
                            + pack + "&mac=" + mac + "&lang=" + lang + "&name=pos0");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(selfAdUrl0));
                    mAct.startActivity(intent);
                }
            });
            View view2 = appsView.findViewById(R.id.nvnv_item2);
            view2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as the first item, but tagged pos1 and opening the URL from response
                    // index 14.
                    StatTask listTask = new StatTask();
                    String pack = mAct.getPackageName();
                    String lang = Locale.getDefault().getLanguage();
                    String mac = getLocalMacAddress(mAct);
                    listTask.execute("http://stats.example/ad/stat.php?package="
                            + pack + "&mac=" + mac + "&lang=" + lang + "&name=pos1");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(selfAdUrl1));
                    mAct.startActivity(intent);
                }
            });

            ImageView icon_1 = appsView.findViewById(R.id.nvnv_icon1);
            // The icons are loaded through the shared downloader, which must already exist from
            // checkAdNew.
            imgDown.download(selfAdIcon0, icon_1);

            ImageView icon_2 = appsView.findViewById(R.id.nvnv_icon2);
            imgDown.download(selfAdIcon1, icon_2);

            TextView name1 = appsView.findViewById(R.id.nvnv_name1);
            name1.setText(selfAdName0);

            TextView name2 = appsView.findViewById(R.id.nvnv_name2);
            name2.setText(selfAdName1);

            TextView des1 = appsView.findViewById(R.id.nvnv_des1);
            des1.setText(selfAdDes0);

            TextView des2 = appsView.findViewById(R.id.nvnv_des2);
            des2.setText(selfAdDes1);

            builder.setView(appsView);
        }

        builder.setPositiveButton(R.string.cancel1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNeutralButton(R.string.like1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String pack = mAct.getPackageName();
                        // The market: scheme targets this app's own store listing, not an
                        // advertised app.
                        Intent intent = new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("market://details?id=" + pack));
                        mAct.startActivity(intent);
                    }
                });

        builder.setNegativeButton(R.string.quit1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mAct.finish();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Rating prompt with no ad list: like opens the store page for this package and cancel
     * dismisses.
     */
    public static void dialogRate() {
        LayoutInflater.from(mAct);
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(R.string.thanks2);

        builder.setPositiveButton(R.string.like1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String pack = mAct.getPackageName();
                        Intent intent = new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("market://details?id=" + pack));
                        mAct.startActivity(intent);
                    }
                });

        builder.setNegativeButton(R.string.cancel1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Behaves like dialogBack, except that quit also kills the process after finishing the
     * activity.
     */
    public static void dialog() {
        LayoutInflater inflater = LayoutInflater.from(mAct);
        View appsView = inflater.inflate(R.layout.nv_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(R.string.thanks1);
        if (selfAdSize >= 2) {
            View view1 = appsView.findViewById(R.id.nvnv_item1);
            view1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatTask listTask = new StatTask();
                    String pack = mAct.getPackageName();
                    String lang = Locale.getDefault().getLanguage();
                    String mac = getLocalMacAddress(mAct);
                    listTask.execute("http://stats.example/ad/stat.php?package="
                            + pack + "&mac=" + mac + "&lang=" + lang + "&name=pos0");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(selfAdUrl0));
                    mAct.startActivity(intent);
                }
            });
            View view2 = appsView.findViewById(R.id.nvnv_item2);
            view2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatTask listTask = new StatTask();
                    String pack = mAct.getPackageName();
                    String lang = Locale.getDefault().getLanguage();
                    String mac = getLocalMacAddress(mAct);
                    listTask.execute("http://stats.example/ad/stat.php?package="
                            + pack + "&mac=" + mac + "&lang=" + lang + "&name=pos1");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(selfAdUrl1));
                    mAct.startActivity(intent);
                }
            });

            ImageView icon_1 = appsView.findViewById(R.id.nvnv_icon1);
            imgDown.download(selfAdIcon0, icon_1);

            ImageView icon_2 = appsView.findViewById(R.id.nvnv_icon2);
            imgDown.download(selfAdIcon1, icon_2);

            TextView name1 = appsView.findViewById(R.id.nvnv_name1);
            name1.setText(selfAdName0);

            TextView name2 = appsView.findViewById(R.id.nvnv_name2);
            name2.setText(selfAdName1);

            TextView des1 = appsView.findViewById(R.id.nvnv_des1);
            des1.setText(selfAdDes0);

            TextView des2 = appsView.findViewById(R.id.nvnv_des2);
            des2.setText(selfAdDes1);

            builder.setView(appsView);
        }

        builder.setPositiveButton(R.string.cancel1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNeutralButton(R.string.like1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String pack = mAct.getPackageName();
                        Intent intent = new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("market://details?id=" + pack));
                        mAct.startActivity(intent);
                    }
                });

        builder.setNegativeButton(R.string.quit1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mAct.finish();
                        // Killing the process discards all static state, including hasResult, so
                        // the next launch fetches the configuration again.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Filled from response indices 1 to 3 when there are at least four fields; a missing or
     * non-numeric field keeps the previous value, which starts at 0.
     */
    public static int interstitialAdType = 0;
    public static int videoAdType = 0;
    public static int moreAdType = 0;

    /**
     * doInBackground runs the blocking GET off the main thread, and onPostExecute parses the body
     * on the main thread, where it may call the callback.
     */
    private static class checkNewADTask extends
            AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return getWebString(params[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String aContent) {
            // A null body means the request failed or returned a non-200 status; nothing changes,
            // hasResult stays false, and the callback is never called.
            if (aContent != null) {
                // Tabs and line breaks are stripped first so they do not end up inside field
                // values or break the integer parsing.
                String content = aContent.replace("\t", "").replace("\r", "")
                        .replace("\n", "");
                // For example, "true*1*2*3*IN*ID" gives six fields: ads on, types 1, 2 and 3,
                // adModInId "IN" and adModId "ID".
                String[] contentArray = content.split("\\*");
                if (null != contentArray) {
                    int size = contentArray.length;
                    // A body with no '*' is treated as no result, so hasResult stays false and the
                    // next checkAdNew retries.
                    if (size > 1) {
                        hasResult = true;
                        // This is a substring test, so any first field containing "true" enables
                        // ads.
                        if (contentArray[0].contains("true")) {
                            isShowAd = true;
                        } else {
                            isShowAd = false;
                        }
                        if (size > 3) {
                            interstitialAdType = parseIntOrDefault(
                                    contentArray[1], interstitialAdType);
                            videoAdType = parseIntOrDefault(contentArray[2],
                                    videoAdType);
                            moreAdType = parseIntOrDefault(contentArray[3],
                                    moreAdType);
                        }
                        // With fewer than six fields there are no IDs, so ads are switched off and
                        // empty IDs are reported.
                        if (size > 5) {
                            adModInId = contentArray[4];
                            adModId = contentArray[5];
                            newNotify.notify(isShowAd, interstitialAdType,
                                    videoAdType, moreAdType, adModId, adModInId);
                        } else {
                            isShowAd = false;
                            newNotify.notify(isShowAd, interstitialAdType,
                                    videoAdType, moreAdType, "", "");
                        }
                    }
                    // This block is independent of the one above and needs index 6, the count, to
                    // be present.
                    if (size > 6) {
                        int count = parseIntOrDefault(contentArray[6], 0);
                        // The count is clamped to the fields present: two slots need index 14
                        // (size 15) and one needs index 10 (size 11). For example, count 2 with
                        // size 12 becomes 1, while count 2 with size 10 becomes 1 and then 0.
                        if (count >= 2 && size <= 14) {
                            count = 1;
                        }
                        if (count >= 1 && size <= 10) {
                            count = 0;
                        }
                        selfAdSize = count;
                        // A count above 2 with fifteen or more fields is kept as is, but only two
                        // slots are read.
                        if (selfAdSize >= 1) {
                            selfAdName0 = contentArray[7];
                            selfAdIcon0 = contentArray[8];
                            selfAdDes0 = contentArray[9];
                            selfAdUrl0 = contentArray[10];
                        }
                        if (selfAdSize >= 2) {
                            selfAdName1 = contentArray[11];
                            selfAdIcon1 = contentArray[12];
                            selfAdDes1 = contentArray[13];
                            selfAdUrl1 = contentArray[14];
                        }
                        Log.e("", "size = " + selfAdSize + " " + selfAdName0
                                + " " + selfAdIcon0 + " " + selfAdDes0 + " "
                                + selfAdUrl0 + " " + selfAdName1 + " "
                                + selfAdIcon1 + " " + selfAdDes1 + " "
                                + selfAdUrl1);
                    }
                }
            }
        }
    }

    /**
     * Returns the fallback for null, empty or non-numeric text; " 2", with a leading space, also
     * falls back because parseInt does not trim.
     */
    private static int parseIntOrDefault(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Used only for click tracking; the response body is fetched and discarded.
     */
    private static class StatTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return getWebString(params[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Returns "" when any step throws, for example when getConnectionInfo yields null.
     */
    public static String getLocalMacAddress(Activity act) {
        String address = "";
        try {
            WifiManager wifi = (WifiManager) act
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            address = info.getMacAddress();
        } catch (Exception e) {
        }
        return address;
    }

    /**
     * Blocking GET with 30-second connect and read timeouts. It returns the body on HTTP 200, and
     * null on any other status or on any exception. Here it is called only from the tasks'
     * doInBackground methods.
     */
    public static String getWebString(String aBase) {
        HttpParams httpParameters = new BasicHttpParams();
        String content = null;
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        // 设置 Socket 缓冲区大小
        HttpConnectionParams.setSocketBufferSize(httpParameters, 1024 * 64);
        // 设置重定向
        HttpClientParams.setRedirecting(httpParameters, true);

        // An empty string is passed as the user-agent.
        AndroidHttpClient client = AndroidHttpClient.newInstance("");
        HttpGet getRequest = new HttpGet();
        try {
            URI uri = new URI(aBase);
            getRequest.setURI(uri);
            getRequest.setParams(httpParameters);

            HttpResponse response = client.execute(getRequest);
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                content = getHttpString(entity.getContent());
            } else {
                // Aborting releases the connection without reading the error body.
                getRequest.abort();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs on every path because all exceptions are caught above it.
        client.close();
        return content;
    }

    /**
     * Copies the stream in 4 KB chunks into memory, then decodes it with the platform default
     * charset; it returns null only when the stream is null.
     */
    protected static String getHttpString(InputStream aIs)
            throws IllegalStateException, IOException {
        String content = null;
        if (aIs != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte arr[] = new byte[4096];
            int count = 0;
            out.reset();
            do {

                count = aIs.read(arr);
                // read returns -1 at end of stream, so a zero-length read keeps the loop going
                // without writing anything.
                if (count > 0) {
                    out.write(arr, 0, count);
                }
            } while (count >= 0);
            out.flush();
            content = new String(out.toByteArray());
            out.close();
        }
        return content;
    }
}
