/*
 * Turns a flat list of image records into a sectioned list for a SuperSLIM grid, adding a header
 * record each time the image date changes. setItems clears the items and rebuilds them through
 * insertHeaders, then redraws. On bind, the subclass fills the view through bindItem, then
 * applySectionLayout sets the grid layout parameters. Only non-header rows get click and
 * long-click callbacks.
 */
package app.editor.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.videoeditor.windowmanager.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public abstract class SectionedRecyclerAdapter<DATA extends ImageInfo> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected int columnCount;
    protected List<DATA> items = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Number of headers added by the last insertHeaders call; getDataCount subtracts it from the
     * total.
     */
    private int headerCount;

    public SectionedRecyclerAdapter(int columnCount) {
        this.columnCount = columnCount;
    }


    private boolean onItemLongClick(RecyclerView.ViewHolder vh, int position, View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(vh, position);
            return true;
        }
        return false;
    }

    private void onItemClick(RecyclerView.ViewHolder vh, int position, View v) {
        if (clickListener != null) {
              clickListener.onItemClick(vh, position);
        }
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, DATA item, int position);

    public List<DATA> getItems() {
        return items;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * @return Number of non-header data items
     */
    public int getDataCount() {
        return getItemCount() - getHeaderCount();
    }

    /**
     * Appends to items without clearing them, so a rebuild must clear first, as setItems does. A
     * header's sectionFirstPosition is its own index in the combined list, and each data row
     * points at its section's header. Example: dates A, A, B give header 0, rows 1 and 2, header
     * at 2 + 1 = 3, then row 4. Headers alternate sectionManager 0, 1, 0; data rows get -1.
     */
    public void insertHeaders(List<DATA> shades) {
        if (shades == null) {
            return;
        }
        headerCount = 0;
        String previousDate = "";
        int lastHeaderPosition = 0;
        int lastIndex = -1;
        for (int i = 0; i < shades.size(); i++) {
            final DATA shade = shades.get(i);
            if (!TextUtils.equals(previousDate, shade.imageDate)) {
                ImageInfo header = new ImageInfo();
                header.isHeader = true;
                lastHeaderPosition = i + headerCount;
                headerCount++;
                header.sectionFirstPosition = lastHeaderPosition;
                previousDate = shade.imageDate;
                header.imageDate = previousDate;
                int newIndex = ++lastIndex;
                newIndex = newIndex % 2;
                lastIndex = newIndex;
                header.sectionManager = lastIndex;
                ((List) items).add(header);
                Logger.log(header.toString());
            }
                shade.sectionFirstPosition = lastHeaderPosition;
                shade.sectionManager = -1;
                items.add(shade);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are view type 2 and data rows are type 1; onBindViewHolder relies on type 1 to
        // attach listeners.
        return items.get(position).isHeader ? 2 : 1;
    }

    public void setItems(List<DATA> itemList) {
        items.clear();
        insertHeaders(itemList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener clickListener) {
        this.longClickListener = clickListener;
    }


    /**
     * Headers span the full width when inline or not overlaying, and wrap content otherwise, with
     * automatic start and end margins. Every row gets the grid layout ID, the column count passed
     * in pos and its section's first position.
     */
    protected void applySectionLayout(RecyclerView.ViewHolder holder, DATA item, int
            pos) {
        View view = holder.itemView;
        final com.tonicartos.superslim.GridSLM.LayoutParams params = com.tonicartos.superslim.GridSLM.LayoutParams.from(view.getLayoutParams());

        // Header items get the section header layout settings
        if (item.isHeader) {
            params.headerDisplay = 1;
            if (params.isHeaderInline() || !params.isHeaderOverlay()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            params.headerEndMarginIsAuto = true;
            params.headerStartMarginIsAuto = true;
        }

        params.setSlm(com.tonicartos.superslim.GridSLM.ID);
        params.setNumColumns(pos);
        params.setFirstPosition(item.sectionFirstPosition);

        view.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DATA item = getItems().get(position);
        bindItem(holder, item, position);

        applySectionLayout(holder, item, columnCount);

        if (getItemViewType(position) == 1) {
            // The position is captured at bind time, so callbacks report the index the row had
            // when it was last bound.
            holder.itemView.setOnLongClickListener((view) -> onItemLongClick(holder, position, view));
            holder.itemView.setOnClickListener((view) -> onItemClick(holder, position, view));
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder item, int position);
    }
}
