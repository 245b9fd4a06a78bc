/*
 * Feeds a pager one ImageFragment per ImageDetail in the list given to the constructor; the list
 * is held by reference, so the page count and pages follow that list.
 */
package app.editor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obsavel.videoeditor.fragment.ImageFragment;
import com.obsavel.videoeditor.windowmanager.ImageDetail;

import java.util.List;

public class ClipPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    List<ImageDetail> pages;
    public ClipPagerAdapter(FragmentManager fm,List pages) {
       super(fm);
       this.pages = pages;
    }
    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(pages.get(position));
    }
}
