/*
 * Lists downloaded fonts by name, each title drawn in the font's own preview typeface, with a
 * remove button on every row. addFonts and clearFonts change the list without calling
 * notifyDataSetChanged, so the caller refreshes afterwards. Remove opens a confirmation dialog; on
 * confirm the row leaves the list, its entry leaves VideoEditorApplication.fontMap and the font
 * itself is deleted.
 */
package app.editor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.List;

import app.util.DialogUtils;
import app.util.Md5Util;

/**
 * 字体编辑页面界面适配器
 */
public class FontListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Font> fonts = new ArrayList<Font>();

    public FontListAdapter(Activity activity) {
        this.activity = activity;
        FontCenter.getInstance();
    }


    /**
     * A new confirmation is opened only while this is null or not showing.
     */
    private Dialog confirmDialog = null;


    private void removeFont(final int index, final Font font) {
        if (fonts != null && index < fonts.size() && font != null) {
            String title = activity.getString(R.string.material_store_font_remove_confirm);
            confirmDialog = DialogUtils.showMessageWithListener(activity, title, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an in-range index touches the list and the map, whose key is the MD5 of
                    // the font's local path; font.delete runs either way.
                    if (index > -1 && index < fonts.size()) {
                        fonts.remove(index);
                        VideoEditorApplication.fontMap.remove(Md5Util.md5(font.getFontLocalPath()));
                    }
                    font.delete();//删除字体
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void addFonts(List<Font> list) {
        // Null and empty lists are ignored; otherwise fonts are appended after the existing ones.
        if ((list != null) && (list.size() > 0)) {
            fonts.addAll(list);
        }
    }

    public void clearFonts() {
        fonts.clear();
    }

    protected void applyPreviewTypeface(final Font font, final TextView titleView) {
        // The typeface arrives through a callback and is applied only when its font number matches
        // this font's id; a failure leaves the current typeface.
        font.getPreviewTypeface(new FontTypefaceCallBack() {
            @Override
            public void onSuccess(String fontNo, Typeface typeface) {
                if (typeface != null) {
                    if (font.getFontIdNo().equals(fontNo)) {
                        titleView.setTypeface(typeface);
                    }
                }
            }

            @Override
            public void onFailure(FailureInfo failureInfo) {

            }
        });
    }

    @Override
    public int getCount() {
        return fonts != null ? fonts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Font font = fonts.get(position);
        final FontViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new FontViewHolder();
            view = View.inflate(activity, R.layout.adapter_font_setting_list_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.removeButton = (Button) view.findViewById(R.id.btn_remove_emoji_setting_item);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FontViewHolder) view.getTag();
        }
        applyPreviewTypeface(font, holder.titleView);
        // A new listener per bind captures this call's position and font, so a recycled row
        // removes the item it currently shows.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog == null || !confirmDialog.isShowing()) {
                    removeFont(position, font);
                }
            }
        });
        // Appending "" turns a null name into the text "null" rather than throwing.
        holder.titleView.setText(font.getFontName() + "");
        return view;
    }

    /**
     * Created once per inflated row and kept in the view's tag for reuse.
     */
    class FontViewHolder {
        TextView titleView;//标题
        Button removeButton;
    }
}
