/*
 * Forwards a tap on a share-target item to ShareActivity.shareToTarget with the ResolveInfo at
 * that position; deselection does nothing.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.obsavel.videoeditor.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享到各第三方的窗口点击监听类
 */
@SuppressWarnings("unchecked")
public class ShareTargetClickListener implements ItemSelectionListener {

    private Context hostActivity;
    private ArrayList<ResolveInfo> resolveInfos;

    public ShareTargetClickListener(ShareActivity context,
            @SuppressWarnings("rawtypes") List list) {
        hostActivity = context;
        // The raw list is cast at construction, so it must be an ArrayList holding ResolveInfo
        // objects.
        resolveInfos = (ArrayList<ResolveInfo>) list;
    }

    @Override
    public void onItemSelected(int position) {
        // The position must be in range for the list, or get throws.
        ResolveInfo packageNames = resolveInfos.get(position);
        ( (ShareActivity) hostActivity ).shareToTarget(packageNames);
    }

    @Override
    public void onItemDeselected(int position) {

    }

}
