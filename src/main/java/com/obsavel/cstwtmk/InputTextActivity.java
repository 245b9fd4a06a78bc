/*
 * Lets the user type a watermark text and hands it back to the caller as an activity result.
 * Existing text arrives in the "text" extra and prefills the field. Tapping OK trims the input and
 * returns it under the same "text" extra with RESULT_OK, or RESULT_CANCELED when it is empty; the
 * up button just finishes.
 */
package com.obsavel.cstwtmk;

import com.dravelor.recorder.editor.R;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.AnalyticsTracker;

public class InputTextActivity extends AppCompatActivity {


    private static final String TAG = InputTextActivity.class.getSimpleName();
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.editTextView)
    EditText mEditTextView;
    private String inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_text);
        // Must follow setContentView so the bound views exist before the toolbar and field are
        // used.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getIntent().hasExtra("text")) {
            String text = getIntent().getStringExtra("text");
            mEditTextView.setText(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // No result is set on this path, so the caller receives RESULT_CANCELED.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @OnClick(R.id.okBtn)
    public void onViewClicked() {
        AnalyticsTracker.forContext(this).logAction("PERSONALIZED_WATERMARK_CLICK_TEXT_OK1", TAG);
        // Trimming turns input made only of spaces, e.g. "   ", into an empty string that is
        // returned as a cancel.
        inputText = mEditTextView.getText().toString().trim();
        if (!TextUtils.isEmpty(inputText)) {
            Intent data = new Intent();
            data.putExtra("text", inputText);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, null);
        }
        finish();
    }
}
