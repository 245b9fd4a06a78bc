/*
 * Builds the missing-audio tip text, where only the resolve-method part is a clickable span. A
 * click opens FAQActivity with index 1, then releases the center window resources and shows the
 * small window. The view class itself has only an empty click handler and a constructor that
 * passes a null context.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravelor.recorder.editor.R;

@Deprecated
public class NoVoiceTipView extends RelativeLayout implements
    View.OnClickListener {
    protected NoVoiceTipView() {
        super(null);
    }

    @Override public void onClick(View v) {

    }
    /**
     * The span runs from the end of the tip to the end of the builder; for example, a 20-character
     * tip and a 6-character method give the span 20..26.
     */
    public static SpannableStringBuilder buildResolveTip(final Context context) {
        SpannableStringBuilder builder =
            new SpannableStringBuilder();
        String noVoiceTip = context.getString(R.string.novoice_tip);
        final String resolveMethod= context.getString(R.string.resolve_method);

        builder.append(noVoiceTip);
        builder.append(resolveMethod);
        builder.setSpan(new ClickableSpan() {
            @Override public void onClick(View widget) {
                Intent faqIntent=new Intent(context, FAQActivity.class);
                faqIntent.putExtra("index",1);
                // Needed because the passed context may not be an Activity; the start itself uses
                // the clicked widget's context.
                faqIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                widget.getContext().startActivity(faqIntent);
                FloatWindowManager.releaseCenterResources(context);
                FloatWindowManager.showSmallWindow(context,false);

            }

            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            } }, noVoiceTip.length(), builder.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
