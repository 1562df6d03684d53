/*
 * Fills the two-entry "more apps" layout from NewAdCtrl's static selfAd fields: each entry gets an
 * icon fetched through the shared ImageDownloader, a name, a description and a click that opens
 * the app's URL. Those fields must be filled before the activity is created.
 */
package com.lansalix.adstatistics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

// The "more apps" screen: the self-promoted apps that NewAdCtrl took from the ad server.
public class MoveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_item);
        // With fewer than two served apps, the layout is shown with its entries as inflated.
        if (NewAdCtrl.selfAdSize >= 2) {
            showApp(R.id.nvnv_item1, R.id.nvnv_icon1, R.id.nvnv_name1, R.id.nvnv_des1,
                    NewAdCtrl.selfAdIcon0, NewAdCtrl.selfAdName0, NewAdCtrl.selfAdDes0, NewAdCtrl.selfAdUrl0);
            showApp(R.id.nvnv_item2, R.id.nvnv_icon2, R.id.nvnv_name2, R.id.nvnv_des2,
                    NewAdCtrl.selfAdIcon1, NewAdCtrl.selfAdName1, NewAdCtrl.selfAdDes1, NewAdCtrl.selfAdUrl1);
        }
    }

    private void showApp(int item, int icon, int name, int des,
                         String iconUrl, String appName, String appDes, final String url) {
        // The icon appears later because the download runs asynchronously; the texts are set at
        // once.
        NewAdCtrl.imgDown.download(iconUrl, findViewById(icon));
        ((TextView) findViewById(name)).setText(appName);
        ((TextView) findViewById(des)).setText(appDes);
        findViewById(item).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_VIEW on the parsed URL lets the system choose the handler, so an http URL
                // such as the served one opens in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
