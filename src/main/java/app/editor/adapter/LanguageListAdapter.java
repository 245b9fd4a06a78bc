/*
 * Shows an array of language names with one checked row and passes row taps to a
 * LanguageItemClickListener. The checked row is selectedPosition, which starts at 0, so the first
 * row is checked until setSelectedPosition changes it. A tap does not move the check by itself;
 * the caller has to call setSelectedPosition.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {

    private final String[] languages;
    private LanguageItemClickListener listener;
    private int selectedPosition;

    public LanguageListAdapter(Context context, String[] languages) {
        this.languages = languages;
    }

    private void dispatchItemClick(LanguageViewHolder holder, View v) {
        if (listener != null) {
            // Uses the holder's adapter position at tap time, which is RecyclerView.NO_POSITION
            // (-1) if the row is being removed.
            listener.onItemClick(v, holder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, final int position) {
        holder.checkIcon.setSelected(selectedPosition == position);
        if (position < languages.length) {
            holder.nameText.setText(languages[position]);
        }
        // The listener field is read when the tap happens, so setOnItemClickListener can be called
        // after rows are bound.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(holder, v));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_language_item, parent, false);
        LanguageViewHolder holder = new LanguageViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    public void setOnItemClickListener(LanguageItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    /**
     * Redraws all rows, because the previously checked row must also be cleared.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return languages == null ? 0 : languages.length;
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView checkIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_language);
            checkIcon = itemView.findViewById(R.id.iv_choose);
        }
    }

    public interface LanguageItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
