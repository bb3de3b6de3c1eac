// Stand-in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity (play-services-oss-licenses,
// not served): lists the libraries the app ships under the title set by setActivityTitle.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrero.dr.wallet.R;

public class OssLicensesMenuActivity extends AppCompatActivity {

    private static String title;

    public static void setActivityTitle(String activityTitle) {
        title = activityTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (title != null) {
            setTitle(title);
        }
        ListView list = new ListView(this);
        // Names only; a tap does nothing, whereas the real activity opens the library's license
        // text.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.oss_libraries)));
        setContentView(list);
    }
}
