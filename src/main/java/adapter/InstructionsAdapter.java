/*
 * Gives the instructions pager one full-size GifImageView per step. onCreateViewHolder builds the
 * view in code, with no layout file, and onBindViewHolder only sets the step's image resource, so
 * a recycled page just gets a new resource.
 */
package adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.videoeditor.bean.InstructionsDataBean;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Pages of the instructions pager: each page plays the step's animated GIF (a raw resource).
 * The step titles are shown by the screen under the pager.
 */
public class InstructionsAdapter extends RecyclerView.Adapter<InstructionsAdapter.PageHolder> {

    /**
     * Kept as given, without a copy. A null list counts as no pages.
     */
    private final List<InstructionsDataBean> pages;

    public InstructionsAdapter(List<InstructionsDataBean> pages) {
        this.pages = pages;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GifImageView imageView = new GifImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With MATCH_PARENT the page fills the pager, and FIT_CENTER keeps the image's aspect
        // ratio inside it.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new PageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        holder.imageView.setImageResource(pages.get(position).getImageSrc());
    }

    @Override
    public int getItemCount() {
        // With zero pages the RecyclerView never calls onBindViewHolder, which reads the list
        // without a null check.
        return pages == null ? 0 : pages.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final GifImageView imageView;

        PageHolder(GifImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
