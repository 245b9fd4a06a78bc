/*
 * Describes the fourteen tools of the editor toolbox. getToolItem turns a tool id from 0 to 13
 * into a SimpleInf that holds the same id, an icon drawable, a label read from string resources
 * and an event name. The two public arrays list those ids from 0 to 13 in the same ascending
 * order.
 */
package app.audiomix;

import android.content.Context;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.entity.SimpleInf;

public class ToolboxItems {

    /**
     * Ids that getToolItem accepts. Any value outside 0 to 13 makes getToolItem return null.
     */
    public static int[] toolIds = new int[]{0, 1, 2, 3, 4, 5, 6,
            7, 8, 9, 10, 11, 12, 13};

    /**
     * Holds the same values in the same order as toolIds. It is a separate array object, so
     * changing one leaves the other as it is.
     */
    public static int[] toolOrder = new int[]{0, 1, 2, 3, 4, 5, 6,
            7, 8, 9, 10, 11, 12, 13};

    /**
     * Builds a new object on each call, so callers may change the result without affecting later
     * calls. The label is looked up through the context on every call, so it follows that
     * context's current resources. An unknown id returns null, so callers must check the result
     * before using it.
     */
    public static SimpleInf getToolItem(Context context, int toolId) {
        SimpleInf toolItem = null;
        switch (toolId) {
            case 0:
                toolItem = new SimpleInf();
                toolItem.id = 0;
                // In every case the stored id equals the switch value, so item.id can be passed
                // back to this method to rebuild the same item.
                toolItem.drawable = R.drawable.ic_proeditor_clipedit;
                toolItem.text = context.getResources().getString(R.string.toolbox_clip_edit);
                toolItem.setEventName("CLICK_ADVACNE_EDIT");
                break;
            case 1:
                toolItem = new SimpleInf();
                toolItem.id = 1;
                toolItem.drawable = R.drawable.ic_proeditor_subtitle;
                toolItem.text = context.getResources().getString(R.string.toolbox_text);
                toolItem.setEventName("CLICK_ADVACNE_TEXT");
                break;
            case 2:
                toolItem = new SimpleInf();
                toolItem.id = 2;
                // Ids 2 and 13 use edit_btn_ drawables; all the other ids use ic_proeditor_
                // drawables.
                toolItem.drawable = R.drawable.edit_btn_mosaics;
                toolItem.text = context.getResources().getString(R.string.mosaic);
                // This case uses the prefix CLICK_ADVANCE_, while the other cases use
                // CLICK_ADVACNE_. Each string is passed to setEventName exactly as written.
                toolItem.setEventName("CLICK_ADVANCE_MOSAICS");
                break;
            case 3:
                toolItem = new SimpleInf();
                toolItem.id= 3;
                toolItem.drawable = R.drawable.ic_proeditor_effects;
                toolItem.text = context.getResources().getString(R.string.editor_fx);
                toolItem.setEventName("CLICK_ADVACNE_FX_SOUND");
                break;
            case 4:
                toolItem = new SimpleInf();
                toolItem.id = 4;
                toolItem.drawable = R.drawable.ic_proeditor_sticker;
                toolItem.text = context.getResources().getString(R.string.editor_sticker);
                toolItem.setEventName("CLICK_ADVACNE_STICKER");
                break;
            case 5:
                toolItem = new SimpleInf();
                toolItem.id = 5;
                toolItem.drawable = R.drawable.ic_proeditor_draw;
                toolItem.text = context.getResources().getString(R.string.editor_draw);
                toolItem.setEventName("CLICK_ADVACNE_DRAW");
                break;
            case 6:
                toolItem = new SimpleInf();
                toolItem.id = 6;
                toolItem.drawable = R.drawable.ic_proeditor_gif;
                toolItem.text = context.getResources().getString(R.string.editor_gif);
                toolItem.setEventName("CLICK_ADVACNE_GIF");
                break;
            case 7:
                toolItem = new SimpleInf();
                toolItem.id = 7;
                toolItem.drawable = R.drawable.ic_proeditor_fliter;
                toolItem.text = context.getResources().getString(R.string.toolbox_fx);
                toolItem.setEventName("CLICK_ADVACNE_FX_FILTER");
                break;
            case 8:
                toolItem = new SimpleInf();
                toolItem.id = 8;
                toolItem.drawable = R.drawable.ic_proeditor_addclip;
                toolItem.text = context.getResources().getString(R.string.editor_addclip);
                toolItem.setEventName("CLICK_ADVACNE_ADDCLIP");
                break;
            case 9:
                toolItem = new SimpleInf();
                toolItem.id = 9;
                toolItem.drawable = R.drawable.ic_proeditor_sound;
                toolItem.text = context.getResources().getString(R.string.toolbox_sound);
                toolItem.setEventName("CLICK_ADVACNE_VOICE");
                break;
            case 10:
                toolItem = new SimpleInf();
                toolItem.id = 10;
                toolItem.drawable = R.drawable.ic_proeditor_sound_effect;
                toolItem.text = context.getResources().getString(R.string.toolbox_sound_effect);
                toolItem.setEventName("CLICK_ADVACNE_SOUND");
                break;
            case 11:
                toolItem = new SimpleInf();
                toolItem.id = 11;
                toolItem.drawable = R.drawable.ic_proeditor_transition;
                toolItem.text = context.getResources().getString(R.string.editor_title_trans);
                toolItem.setEventName("CLICK_ADVACNE_TRANS");
                break;
            case 12:
                toolItem = new SimpleInf();
                toolItem.id = 12;
                toolItem.drawable = R.drawable.ic_proeditor_multimusic;
                toolItem.text = context.getResources().getString(R.string.toolbox_multi_music);
                toolItem.setEventName("CLICK_ADVACNE_MUSIC");
                break;
            case 13:
                toolItem = new SimpleInf();
                toolItem.id = 13;
                toolItem.drawable = R.drawable.edit_btn_sorting;
                toolItem.text = context.getResources().getString(R.string.tool_bar_sort_title);
                toolItem.setEventName("CLICK_ADVACNE_SORTING");
                break;
        }
        // Null when toolId matched no case.
        return toolItem;
    }
}
