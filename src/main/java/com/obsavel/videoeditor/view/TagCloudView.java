/*
 * Builds one white, single-line text chip per tag inside the flow layout and reports taps back by
 * index. setTags rebuilds every chip from scratch, and each chip's click handler reads the
 * listener field at tap time, so a listener set before or after setTags is the one called.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The tags of a music category as small labelled chips that wrap like words; a tap reports the
 * tag's position in the list given to setTags.
 */
public class TagCloudView extends FlowLayout {

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    /**
     * Null until set; taps are then ignored.
     */
    private OnTagClickListener onTagClickListener;

    public TagCloudView(Context context) {
        super(context);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /**
     * Replaces the chips with one per tag, each with the background drawable given.
     */
    public void setTags(List<String> tags, int backgroundResId) {
        // Old chips are cleared first, so a null list leaves the view empty and repeated calls
        // replace chips instead of adding to them.
        removeAllViews();
        if (tags == null) {
            return;
        }
        // Paddings and margin are given in dp and turned into pixels; at density 2, padH is 20 px
        // and padV is 8 px.
        float density = getResources().getDisplayMetrics().density;
        int padH = (int) (10 * density);
        int padV = (int) (4 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < tags.size(); i++) {
            // Copied into a final local so each click handler keeps its own index.
            final int position = i;
            TextView chip = new TextView(getContext());
            chip.setText(tags.get(i));
            chip.setTextColor(Color.WHITE);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            chip.setGravity(Gravity.CENTER);
            chip.setSingleLine(true);
            chip.setPadding(padH, padV, padH, padV);
            chip.setBackgroundResource(backgroundResId);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(position);
                    }
                }
            });
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            addView(chip, params);
        }
    }
}
