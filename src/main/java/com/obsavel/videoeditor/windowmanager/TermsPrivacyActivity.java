/*
 * Shows a terms and privacy screen. onCreate loads a bundled asset as text, replaces each
 * occurrence of a fixed name with the app's name resource, and shows the result in a text view.
 * The back icon runs the normal back navigation.
 */
package com.obsavel.videoeditor.windowmanager;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;

import java.io.InputStream;

public class TermsPrivacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_privacy);
        ((ImageView) findViewById(R.id.iv_back_activity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String stringTerms = readAssetText("string_terms_privary.txt");
        // If the asset could not be read, stringTerms is empty here, so the replace changes
        // nothing and the text view shows blank text.
        stringTerms = stringTerms.replace("Master Recorder", getResources().getText(R.string.app_name));
        ((TextView) findViewById(R.id.tv_setting_use)).setText(stringTerms);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns an empty string on any exception, so callers never receive null.
     */
    public String readAssetText(String assetName) {
        String res = "";
        try {
            InputStream is = getAssets().open(assetName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes the bytes with the platform default charset.
            res = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
