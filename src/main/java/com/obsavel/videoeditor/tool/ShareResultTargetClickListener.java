/*
 * Forwards a tap on a share-result list item to ShareResultActivity.shareToOtherApp with the
 * ResolveInfo at that position; deselection does nothing.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.obsavel.videoeditor.activity.ShareResultActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享结果页面的第三方应用点击监听类
 */
@SuppressWarnings("unchecked")
public class ShareResultTargetClickListener implements ItemSelectionListener {

    private Context hostActivity;
    private ArrayList<ResolveInfo> resolveInfos;

    public ShareResultTargetClickListener(ShareResultActivity context,
            @SuppressWarnings("rawtypes") List list) {
        hostActivity = context;
        // The constructor casts the raw list, so callers must pass an ArrayList of ResolveInfo or
        // a ClassCastException follows.
        resolveInfos = (ArrayList<ResolveInfo>) list;
    }

    @Override
    public void onItemSelected(int position) {
        // The position must be a valid index into the list handed in, or get throws.
        ResolveInfo packageNames = resolveInfos.get(position);
        ( (ShareResultActivity) hostActivity ).shareToOtherApp(packageNames);
    }

    @Override
    public void onItemDeselected(int position) {

    }
}
