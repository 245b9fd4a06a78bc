/*
 * Backs a font picker list whose entries are strings of three kinds: the sentinel "more_font",
 * which shows only a download button; decimal strings, which index a built-in table of display
 * names; and any other value, whose typeface and label come from VideoEditorApplication. setFonts
 * fills the entry list and setSelectedPosition marks one row through its background image. Every
 * click on a row's text or button goes to the listener from setOnFontClickListener, with that
 * row's position and entry.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.xinmei365.fontsdk.FontCenter;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.List;

import app.util.MathUtil;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private int selectedPosition = -1;
    OnFontClickListener listener = null;
    /**
     * Display names for the integer entries: an entry "3" is shown as fontNames[3], "Pointy", so
     * integer entries must lie in 0 to 9 or binding throws an ArrayIndexOutOfBoundsException.
     */
    private String[] fontNames = new String[]{"Helvetica", "Lobster", "Impact", "Pointy", "Robot", "Finished", "Futura", "Didot", "Birth", "Default"};
    /**
     * Starts empty and is replaced by setFonts, so the adapter shows no rows until fonts are
     * supplied.
     */
    private List<String> fontList;

    public class FontViewHolder extends RecyclerView.ViewHolder {
        private Button addButton;
        private ImageView backImage;
        private TextView typeText;

        public FontViewHolder(View view) {
            super(view);
            this.backImage = (ImageView) view.findViewById(R.id.itemImageBack);
            this.typeText = (TextView) view.findViewById(R.id.itemType);
            ImageView redLabel = (ImageView) view.findViewById(R.id.item_user_red);
            this.addButton = (Button) view.findViewById(R.id.btn_add_more_font);
        }
    }

    public interface OnFontClickListener {
        void onFontClick(int position, String font);
    }

    public FontAdapter(Context context, int fontWindow, PopupWindow window) {
        FontCenter.getInstance();
        this.fontList = new ArrayList();
        LayoutInflater.from(context);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null root does not apply the layout root's own parameters; the
        // holder is also stored as the view's tag.
        View view = View.inflate(parent.getContext(), R.layout.adapter_my_font, null);
        FontViewHolder holder = new FontViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int index) {
        // The tag records which position this background image now belongs to, and is refreshed on
        // every bind because holders are reused.
        holder.backImage.setTag(Integer.valueOf(index));
        String fontItem = this.fontList.get(index);
        if (fontItem == null || !"more_font".equals(fontItem)) {
            if (MathUtil.isInteger(fontItem)) {
                // The add button must be hidden here because a recycled holder may
                // still show it from a sentinel row.
                holder.addButton.setVisibility(View.GONE);
                holder.typeText.setVisibility(View.VISIBLE);
                String name = this.fontNames[Integer.valueOf(fontItem).intValue()];
                holder.typeText.setTypeface(VideoEditorApplication.getTypeface(fontItem));
                holder.typeText.setText(name);

                // The listener gets the index and entry captured at bind time; a click is dropped
                // when no listener is set.
                holder.typeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FontAdapter.this.listener != null) {
                            FontAdapter.this.listener.onFontClick(index, fontItem);
                        }
                    }
                });
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.typeText.setVisibility(View.VISIBLE);

                holder.typeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FontAdapter.this.listener != null) {
                            FontAdapter.this.listener.onFontClick(index, fontItem);
                        }
                    }
                });

                // Non-integer entries take both typeface and label from the application; when
                // getFontName returns null the text is left as it was.
                holder.typeText.setTypeface(VideoEditorApplication.getTypeface(fontItem));
                String fontName = VideoEditorApplication.getFontName(fontItem);
                if (fontName != null) {
                    holder.typeText.setText(fontName);
                }
            }
        } else {
            // Sentinel row: the text is hidden and only the download button shows, and its click
            // reaches the same listener with the "more_font" entry, so the listener must tell that
            // entry apart from a font.
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setBackgroundResource(R.drawable.subtitle_btn_download);
            holder.addButton.setTag("btn_add_more_font");
            holder.typeText.setVisibility(View.GONE);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FontAdapter.this.listener != null) {
                        FontAdapter.this.listener.onFontClick(index, fontItem);
                    }
                }
            });
        }
        // backImage marks the selected row. View.INVISIBLE hides it but keeps its
        // space, and -1 means nothing is selected.
        if (index == this.selectedPosition) {
            holder.backImage.setVisibility(View.VISIBLE);
        } else {
            holder.backImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelectedPosition(int position) {
        // Rebinds every row so both the previously and the newly selected rows update their
        // background image.
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setFonts(List<String> list) {
        // fontList is set in the constructor and never nulled, so this always starts a fresh list;
        // the caller's entries are copied in, and a null or empty argument still drops the old
        // entries.
        if (this.fontList != null) {
            this.fontList = new ArrayList();
        }
        if (list != null && list.size() > 0) {
            this.fontList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.fontList != null ? this.fontList.size() : 0;
    }
}
