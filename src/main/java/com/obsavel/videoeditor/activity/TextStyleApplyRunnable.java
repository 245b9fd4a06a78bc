/*
 * Applies a chosen text style from the handler's queue once the text screen's effect list exists.
 * It rebuilds the tool list, finds the style's material folder through the site-info table and
 * selects that folder in the adapter. If a text is being edited, it copies the text's timing and
 * styling into the activity's initial fields, then replaces the text and applies the style with
 * that folder and the old title.
 */
package com.obsavel.videoeditor.activity;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;

class TextStyleApplyRunnable implements Runnable {
    final TextStyleLoadThread loader;

    TextStyleApplyRunnable(TextStyleLoadThread loader) {
        this.loader = loader;
    }

    public void run() {
        if (this.loader.activity.effectAdapter != null && this.loader.activity.effectRecyclerView != null) {
            this.loader.activity.effectAdapter.setItems(this.loader.activity.buildToolItems());
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getProjectManager().siteInfoDao.getSiteInfoByMaterialId(this.loader.style);
            // The folder path is the file path, a separator, the material id followed by
            // "material", and a trailing separator: file path /a/b with id 7 gives
            // /a/b/7material/.
            String strVideoStickerUnzipRootNew = siteInfoBean.sFilePath + File.separator + siteInfoBean.materialID + "material" + File.separator;
            this.loader.activity.fontApplied = Boolean.valueOf(true);
            if (strVideoStickerUnzipRootNew != null) {
                // indexOf gives -1 when colorNames has no equal entry.
                this.loader.activity.effectAdapter.setSelectIndex(this.loader.activity.colorNames.indexOf(strVideoStickerUnzipRootNew));
            } else {
                this.loader.activity.effectAdapter.setSelectIndex(1);
            }
            if (this.loader.activity.currentTextEntity != null) {
                this.loader.activity.fontApplied = Boolean.valueOf(true);
                // The title is read before replaceCurrentText runs and is passed unchanged to
                // applyTextEntity.
                String strCurrentTitle = this.loader.activity.currentTextEntity.title;
                this.loader.activity.currentTime = this.loader.activity.currentTextEntity.offset_x;
                this.loader.activity.curTime = this.loader.activity.currentTextEntity.offset_y;
                this.loader.activity.initialStartTime = this.loader.activity.currentTextEntity.startTime;
                this.loader.activity.initialEndTime = this.loader.activity.currentTextEntity.endTime;
                this.loader.activity.initialBold = this.loader.activity.currentTextEntity.isBold;
                this.loader.activity.initialShadow = this.loader.activity.currentTextEntity.isShadow;
                this.loader.activity.initialSkew = this.loader.activity.currentTextEntity.isSkew;
                // Alignment is kept only when it differs from its initial value; otherwise 0 is
                // stored.
                if (this.loader.activity.currentTextEntity.subtitleTextAlign != this.loader.activity.currentTextEntity.subtitleTextAlignInit) {
                    this.loader.activity.initialTextAlign = this.loader.activity.currentTextEntity.subtitleTextAlign;
                } else {
                    this.loader.activity.initialTextAlign = 0;
                }
                Logger.info("ConfigText", " loadTextStyleEffectOnActivityResult textAlign: " + this.loader.activity.initialTextAlign);
                this.loader.activity.initialAlpha = this.loader.activity.currentTextEntity.textAlpha;
                this.loader.activity.replaceCurrentText(false, true);
                this.loader.activity.applyTextEntity(false, this.loader.style, strVideoStickerUnzipRootNew, strCurrentTitle);
            }
        }
    }
}
