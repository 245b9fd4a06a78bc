/*
 * Looks up one property of a subtitle effect by effect id and column index. getEffectValue holds
 * the whole table as nested switches: ids -1 and 0 share the no-effect row, and 800001 to 800023
 * are 23 effect rows. Each row fills columns 0 to 6 and 8 with a boxed Integer or a String.
 * getEffectInteger and getEffectText convert that Object through toString(), and any id or column
 * the switches don't match yields the String "0". mapIdToEffectType turns an ordinal 1 to 23 into
 * its 8000nn id, and column 0 of that row gives the same ordinal back.
 */
package app.audiomix;

import com.dravelor.recorder.editor.R;

/**
 * Has no fields; a result depends only on the arguments and, for column 6, on what
 * FileManager.getSubtitleStyleDir() returns at call time.
 */
public class SubtitleEffectTable {

    /**
     * Parses the value's text, so it works for the int columns 0, 1, 2, 5 and 8 and for unmatched
     * pairs, whose "0" parses to 0. Columns 3 and 4, and column 6 (a path, or "" in the no-effect
     * row), throw NumberFormatException. Example: getEffectInteger(800012, 5) reads Integer 1,
     * turns it into "1" and returns 1.
     */
    public static Integer getEffectInteger(int effectId, int columnIndex) {
        return Integer.valueOf(SubtitleEffectTable.getEffectValue(effectId, columnIndex).toString());
    }

    /**
     * Integers come back as decimal text and Strings as they are: getEffectText(800003, 0) is "3",
     * and getEffectText(800003, 3) is "CLICK_3DSUBTITLE_NEWS".
     */
    public static String getEffectText(int effectId, int columnIndex) {
        return SubtitleEffectTable.getEffectValue(effectId, columnIndex).toString();
    }

    public static Object getEffectValue(int effectId, int columnIndex) {
        // A String, not an Integer, so an unmatched column such as getEffectValue(800001, 7)
        // returns "0" while getEffectValue(800001, 8) returns Integer 0. Both read as "0" after
        // toString(), but equals() between them is false.
        Object ret = "0";

        // The outer switch picks the row by id and each inner switch picks the column. Neither has
        // a default, so a miss at either level leaves ret at its initial value. Every row ends in
        // break, so no row falls into the next.
        switch (effectId) {
            // Shared by -1 and 0: ordinal 0, a none icon and label, and an empty material path.
            // mapIdToEffectType also sends ordinals outside 1 to 23 here by returning 0.
            case -1:
            case 0:
                switch (columnIndex) {
                    case 0:
                        // Ordinal 0, so getEffectInteger(-1, 0) and getEffectInteger(0, 0) both
                        // return 0.
                        ret = 0;
                        break;
                    case 1:
                        ret = R.drawable.ic_theme_none;
                        break;
                    case 2:
                        ret = R.string.editor_fx_type_none;
                        break;
                    case 3:
                        // Columns 3 and 4 are plain labels, not resource ids, so only
                        // getEffectText reads them without throwing.
                        ret = "CLICK_3DSUBTITLE_NONE";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_NONE";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        // Empty rather than a path, so getEffectText(0, 6) is "" while an id with
                        // no row gives "0".
                        ret = "";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;

            // Column layout shared by every effect row: 0 is the ordinal (here 1), 1 a drawable
            // resource id, 2 a string resource id, 3 and 4 labels with the prefixes
            // CLICK_3DSUBTITLE_ and OUTPUT_3DSUBTITLE_ and the same suffix, 5 a flag of 0 or 1, 6
            // a material directory, and 8 always 0.
            case 800001:
                switch (columnIndex) {
                    case 0:
                        ret = 1;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_modern;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_modern;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_MODERN";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_MODERN";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        // Built on each call by appending the decimal id and "material/" to the
                        // subtitle style directory with no separator between them. This row
                        // therefore yields that directory followed by "800001material/".
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;

                }
                break;

            // Trace for getEffectValue(800002, 3): the outer switch lands here, the inner switch
            // sets ret to "CLICK_3DSUBTITLE_MODERN_WHITE" and breaks, then this row's outer break
            // skips every later row and the method returns it.
            case 800002:
                switch (columnIndex) {
                    case 0:
                        ret = 2;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_modern_white;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_modern_white;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_MODERN_WHITE";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_MODERN_WHITE";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;

                }
                break;
            // Ordinal 3: mapIdToEffectType(3) returns 800003, and getEffectInteger(800003, 0)
            // returns 3. This round trip holds for each ordinal from 1 to 23.
            case 800003:
                switch (columnIndex) {
                    case 0:
                        ret = 3;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_news;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_news;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_NEWS";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_NEWS";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // Columns 3 and 4 carry the same FADE_OUT suffix; as in every effect row, only the
            // CLICK_ and OUTPUT_ prefixes differ.
            case 800004:
                switch (columnIndex) {
                    case 0:
                        ret = 4;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_fade_out;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_fade_out;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_FADE_OUT";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_FADE_OUT";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // getEffectInteger(800005, 3) throws NumberFormatException because
            // "CLICK_3DSUBTITLE_JUMP_IN" holds no digits; columns 3 and 4 must be read with
            // getEffectText.
            case 800005:
                switch (columnIndex) {
                    case 0:
                        ret = 5;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_jump_in;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_jump_in;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_JUMP_IN";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_JUMP_IN";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;

                }
                break;
            // Column 7 is absent here as in every row, so getEffectValue(800006, 7) returns the
            // initial "0" and getEffectInteger(800006, 7) returns 0.
            case 800006:
                switch (columnIndex) {
                    case 0:
                        ret = 6;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_pop_up;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_pop_up;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_POP_UP";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_POP_UP";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // Resource columns hold ids from the generated R class, so getEffectText(800007, 1)
            // gives the drawable id as decimal digits, not a file name.
            case 800007:
                switch (columnIndex) {
                    case 0:
                        ret = 7;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_roll_in;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_roll_in;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_ROLL_IN";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_ROLL_IN";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // For ordinal 8 the column 6 path ends in "800008material/"; the id goes into the
            // path, not the ordinal.
            case 800008:
                switch (columnIndex) {
                    case 0:
                        ret = 8;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_kick_back;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_kick_back;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_KICK_BACK";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_KICK_BACK";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;

                }
                break;
            // getEffectInteger(id, 8) is 0 for every matched id here and also for unmatched ones
            // through the "0" fallback.
            case 800009:
                switch (columnIndex) {
                    case 0:
                        ret = 9;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_roll_up;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_roll_up;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_ROLL_UP";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_ROLL_UP";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;

                }
                break;
            // Ordinal 10 from id 800010; for every effect row the ordinal equals the id minus
            // 800000.
            case 800010:
                switch (columnIndex) {
                    case 0:
                        ret = 10;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_roll_left;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_roll_left;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_ROLL_LEFT";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_ROLL_LEFT";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // Last row whose column 5 is 0. Rows 800001 to 800011 and the no-effect row all hold 0
            // there.
            case 800011:
                switch (columnIndex) {
                    case 0:
                        ret = 11;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_crack;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_crack;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_CRACK";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_CRACK";
                        break;
                    case 5:
                        ret = 0;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;

                }
                break;
            // First row whose column 5 is 1. Every row from 800012 to 800023 holds 1 there, so
            // getEffectInteger(800012, 5) is 1 while getEffectInteger(800011, 5) is 0.
            case 800012:
                switch (columnIndex) {
                    case 0:
                        ret = 12;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_sunshine;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_sunshine;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_SUNSHINE";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_SUNSHINE";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // Apart from column 5, rows 800012 to 800023 use the same layout as the earlier effect
            // rows; here getEffectText(800013, 4) is "OUTPUT_3DSUBTITLE_DARKCLOUDS".
            case 800013:
                switch (columnIndex) {
                    case 0:
                        ret = 13;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_darkclouds;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_darkclouds;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_DARKCLOUDS";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_DARKCLOUDS";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // Each row repeats the same eight inner cases. A new effect needs a full row here and
            // a matching ordinal case in mapIdToEffectType for the round trip to hold.
            case 800014:
                switch (columnIndex) {
                    case 0:
                        ret = 14;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_drop;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_drop;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_DROP";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_DROP";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            case 800015:
                switch (columnIndex) {
                    case 0:
                        ret = 15;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_love;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_love;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_LOVE";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_LOVE";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;

                }
                break;
            // Each call does one lookup, so reading all columns of 800016 takes eight calls. Each
            // re-enters the outer switch and, for column 6, re-reads the style directory.
            case 800016:
                switch (columnIndex) {
                    case 0:
                        ret = 16;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_lamp;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_lamp;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_LAMP";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_LAMP";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // getEffectText(800017, 6) yields the style directory followed by "800017material/";
            // column 6 is the only entry that calls outside this class.
            case 800017:
                switch (columnIndex) {
                    case 0:
                        ret = 17;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_dialog;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_dialog;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_DIALOG";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_DIALOG";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // getEffectInteger(800018, 2) returns the string resource id as an int, which can be
            // passed to Resources.getString.
            case 800018:
                switch (columnIndex) {
                    case 0:
                        ret = 18;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_crow;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_crow;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_CROW";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_CROW";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            case 800019:
                switch (columnIndex) {
                    case 0:
                        ret = 19;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_flame;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_flame;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_FLAME";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_FLAME";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // Ordinal 20: mapIdToEffectType(20) is 800020, and getEffectText(800020, 0) is "20".
            case 800020:
                switch (columnIndex) {
                    case 0:
                        ret = 20;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_thunder;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_thunder;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_THUNDER";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_THUNDER";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // For 800021 each of the eight cases returns a value; only column 7, columns below 0
            // and columns above 8 reach the "0" fallback.
            case 800021:
                switch (columnIndex) {
                    case 0:
                        ret = 21;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_fire;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_fire;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_FIRE";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_FIRE";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // Column 5 is 1 here as in every row from 800012 on, so getEffectValue(800022, 5)
            // returns Integer 1.
            case 800022:
                switch (columnIndex) {
                    case 0:
                        ret = 22;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_lightning;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_lightning;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_LIGHTNING";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_LIGHTNING";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;
            // Last effect row. Ids above 800023, such as 800024, and any id below 800001 other
            // than -1 and 0 match no case, so every column gives "0".
            case 800023:
                switch (columnIndex) {
                    case 0:
                        ret = 23;
                        break;
                    case 1:
                        ret = R.drawable.subtitle_3d_flash;
                        break;
                    case 2:
                        ret = R.string.subtitle_effect_3d_type_flash;
                        break;
                    case 3:
                        ret = "CLICK_3DSUBTITLE_FLASH";
                        break;
                    case 4:
                        ret = "OUTPUT_3DSUBTITLE_FLASH";
                        break;
                    case 5:
                        ret = 1;
                        break;
                    case 6:
                        ret = FileManager.getSubtitleStyleDir() + effectId + "material/";
                        break;
                    case 8:
                        ret = 0;
                        break;
                }
                break;

        }

        // Returns the Integer or String set by a matched case, or the initial "0"; the result is
        // never null.
        return ret;
    }

    /**
     * 映射转换
     */
    public static int mapIdToEffectType(int effectType) {
        // Maps ordinal n from 1 to 23 to 800000 + n, for example 12 to 800012;
        // getEffectValue(800012, 0) then gives 12 back.
        int id = 0;
        // Each ordinal has its own case instead of arithmetic, so this switch and the rows in
        // getEffectValue must be kept in step by hand.
        switch (effectType) {
            case 1:
                id = 800001;
                break;
            case 2:
                id = 800002;
                break;
            case 3:
                id = 800003;
                break;
            case 4:
                id = 800004;
                break;
            case 5:
                id = 800005;
                break;
            case 6:
                id = 800006;
                break;
            case 7:
                id = 800007;
                break;
            case 8:
                id = 800008;
                break;
            case 9:
                id = 800009;
                break;
            case 10:
                id = 800010;
                break;
            case 11:
                id = 800011;
                break;
            case 12:
                id = 800012;
                break;
            case 13:
                id = 800013;
                break;
            case 14:
                id = 800014;
                break;
            case 15:
                id = 800015;
                break;
            case 16:
                id = 800016;
                break;
            case 17:
                id = 800017;
                break;
            case 18:
                id = 800018;
                break;
            case 19:
                id = 800019;
                break;
            case 20:
                id = 800020;
                break;
            case 21:
                id = 800021;
                break;
            case 22:
                id = 800022;
                break;
            case 23:
                id = 800023;
                break;

            // Covers 0, negatives and anything above 23; for example, 24 gives 0. Passed to
            // getEffectValue, 0 selects the no-effect row rather than the "0" fallback, so
            // getEffectInteger(0, 1) is the none icon id.
            default:
                id = 0;
                break;
        }

        return id;
    }
}
