/*
 * Binds a list of music tags to tag views in a RecyclerView: position 0 shows its name unchanged
 * on the all-tags background, and each later tag gets a "#" prefix and the ordinary tag
 * background. setTags swaps in a new list and refreshes every row, and a registered
 * OnTagClickListener receives the tapped view and its layout position.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.gsonentity.MusicTag;

import java.util.List;

public class MusicTagAdapter2 extends RecyclerView.Adapter<MusicTagAdapter2.TagViewHolder> {
    private LayoutInflater inflater;
    private List<MusicTag> tags;
    private OnTagClickListener tagClickListener;

    public MusicTagAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.adapter_music_tag_header, parent, false);
        TagViewHolder holder = new TagViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int i) {
        holder.itemView.setTag(holder);
        MusicTag entity = tags.get(i);
        if (i == 0) {
            holder.tagLayout.setBackgroundResource(R.drawable.selector_material_music_all_tag);
            holder.tagText.setText(entity.getName());
        } else {
            holder.tagLayout.setBackgroundResource(R.drawable.selector_material_music_tag);
            holder.tagText.setText("#" + entity.getName());
        }
        // The tag layout carries the MusicTag itself, while the item view carries its holder.
        holder.tagLayout.setTag(entity);
        bindClickListener(holder);
    }

    public void setTags(List<MusicTag> tag) {
        tags = tag;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout tagLayout;
        public TextView tagText;

        public TagViewHolder(View view) {
            super(view);
            tagLayout = (RelativeLayout) view.findViewById(R.id.rl_tag);
            tagText = (TextView) view.findViewById(R.id.tv_tag);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    /**
     * Attaches a click handler only when a listener is already registered; views bound before
     * setOnTagClickListener stay without one until they are rebound.
     */
    protected void bindClickListener(final TagViewHolder holder) {
        if (tagClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, so it matches the item's
                    // current place in the layout.
                    int position = holder.getLayoutPosition();
                    tagClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public interface OnTagClickListener {
        void onItemClick(View view, int position);
    }
}
