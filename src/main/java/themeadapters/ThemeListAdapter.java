/*
 * Binds a list of ThemeInfo entries to grid cells built in code, each a vertical stack of preview
 * image, title and state line. onBindViewHolder resolves the entry's resources and compares its id
 * with ThemeManager's current theme id to decide whether the state line shows. Taps are passed on
 * by adapter position through an optional listener set with setOnItemClickListener.
 */
package themeadapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milelia.theme.ThemeManager;

import java.util.List;

import themekit.ThemeInfo;
import themekit.ThemeStringRes;

/**
 * Grid of the app themes: each cell shows the theme's first preview image and its name in the
 * theme's colour, with "current theme" under the applied one. A tap reports the position.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ThemeHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<ThemeInfo> themes;
    /**
     * Optional: while it is null, taps are dropped; it can be replaced after binding because the
     * click lambda reads the field only when a tap happens.
     */
    private OnItemClickListener onItemClickListener;

    public ThemeListAdapter(Context context, List<ThemeInfo> themes) {
        this.context = context;
        this.themes = themes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ThemeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 8 dp in pixels; at a density of 2.0 this gives 16 px of padding on each side.
        int padding = dp(8);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams, so the cell fills the width the list gives it and takes the
        // height of its content.
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView preview = new ImageView(context);
        // With adjustViewBounds and a WRAP_CONTENT height, the preview keeps its aspect ratio at
        // full cell width.
        preview.setAdjustViewBounds(true);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cell.addView(preview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cell.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView state = new TextView(context);
        state.setGravity(Gravity.CENTER);
        state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        cell.addView(state, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ThemeHolder(cell, preview, title, state);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeHolder holder, int position) {
        ThemeInfo theme = themes.get(position);
        // The first preview image is shown; a theme whose icons list is null or empty falls back
        // to its background drawable.
        if (theme.getIcons() != null && !theme.getIcons().isEmpty()) {
            holder.preview.setImageResource(theme.getIcons().get(0));
        } else {
            holder.preview.setImageResource(theme.getBackground());
        }
        // The colour resource is resolved once, so the title and the state line share the same
        // colour.
        int color = ContextCompat.getColor(context, theme.getColor());
        holder.title.setText(theme.getTitle());
        holder.title.setTextColor(color);
        // Only the entry whose id equals the applied theme id shows the state line; the else
        // branch hides it again, because a recycled holder may still show it from another
        // position.
        if (ThemeManager.getInstance().getThemeId() == theme.getId()) {
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setText(ThemeStringRes.CURRENT_THEME);
            holder.state.setTextColor(color);
        } else {
            holder.state.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not at bind time, so moves since binding are
            // honoured; NO_POSITION, as during a removal, is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so the list asks for no bindings.
        return themes == null ? 0 : themes.size();
    }

    private int dp(int value) {
        // Multiplies by the screen density and rounds, e.g. 8 × 2.625 = 21 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Holds the three child views created in onCreateViewHolder, so binding needs no view lookups.
     */
    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView title;
        final TextView state;

        ThemeHolder(View itemView, ImageView preview, TextView title, TextView state) {
            super(itemView);
            this.preview = preview;
            this.title = title;
            this.state = state;
        }
    }
}
