/*
 * Backs a grid of face materials in square cells one quarter of the screen width wide, reusing
 * recycled cells through a holder stored in each view's tag. For each item it loads the icon,
 * shows the pro and music badges when getIs_pro() and getIs_music() return 1, and marks the
 * selection circle from isSelect.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;

import java.util.List;

import app.media.cache.ImageLoader;
import app.util.ImageLoaderUtil;

public class FaceMaterialAdapter extends BaseAdapter {
    private final Context context;
    private List<Material> materials;
    private int screenWidth;

    public FaceMaterialAdapter(Context context, List<Material> materials) {
        this.context = context;
        this.materials = materials;

        ImageLoader cache = new ImageLoader(context);
        int width = VideoEditorApplication.getScreenSize(context, true);
        final int position = Math.round(width / 5.0f);

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(position, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);

        // Cells use a quarter of this width on each side; for example, a 1080 px screen gives 270
        // x 270 px cells.
        screenWidth = VideoEditorApplication.getScreenSize(context, true);
    }

    @Override
    public Material getItem(int position) {
        // A null list yields null here and zero from getCount.
        if (this.materials == null) {
            return null;
        }
        return this.materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return materials == null ? 0 : materials.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FaceViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new FaceViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_face_material, null);
            holder.itemImage = (ImageView) view.findViewById(R.id.itemImage);
            holder.selectCircle = (ImageView) view.findViewById(R.id.itemImage_circle);
            holder.musicView = (ImageView) view.findViewById(R.id.itemMusic);
            holder.proView = (ImageView) view.findViewById(R.id.itemPro);
            // Set only when a cell is first inflated; recycled cells keep this size.
            view.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 4, screenWidth / 4));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FaceViewHolder) view.getTag();
        }
        // A null entry is returned without rebinding, so a recycled cell keeps what it last
        // showed.
        Material material = materials.get(position);
        if (material != null) {
            String url = material.getMaterial_icon();
            VideoEditorApplication.getInstance().displayImage(url, holder.itemImage, R.drawable.ic_load_bg);
            // Each badge is set to VISIBLE or GONE explicitly, because a recycled cell may still
            // show the previous item's badge.
            if (material.getIs_pro() == 1) {
                holder.proView.setVisibility(View.VISIBLE);
            } else {
                holder.proView.setVisibility(View.GONE);
            }
            if (material.getIs_music() == 1) {
                holder.musicView.setVisibility(View.VISIBLE);
            } else {
                holder.musicView.setVisibility(View.GONE);
            }
            // Selection is reflected in the circle's selected state, which is set both ways
            // because cells are recycled.
            if (material.isSelect) {
                holder.selectCircle.setSelected(true);
            } else {
                holder.selectCircle.setSelected(false);
            }
        }
        return view;
    }

    /**
     * Created once per inflated cell and kept in its tag, so getView skips the findViewById
     * lookups on reuse.
     */
    public class FaceViewHolder {
        public ImageView itemImage;
        public ImageView selectCircle;
        public ImageView musicView;
        public ImageView proView;
    }
}
