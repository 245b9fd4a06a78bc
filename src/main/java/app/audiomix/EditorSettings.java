package app.audiomix;

import com.dravelor.recorder.editor.R;

/**
 * The voice changes the voice-over screen offers. Each has an id (from 2000000 on) and columns:
 * 1 icon, 2 label, 6 statistics key, 9 effect name, 10 frequency ratio the recording is changed by
 * (1 leaves it as recorded). Unknown ids or columns give "0".
 */
public class EditorSettings {
    public static final int FIRST_ID = 2000000;
    private static final Object[][] VOICE_CHANGES = {
            {R.drawable.icon_effect_none, R.string.voice_change_original, "VOICE_CHANGE_ORIGINAL", "", "1.0"},
            {R.drawable.ic_proeditor_sound, R.string.voice_change_deep, "VOICE_CHANGE_DEEP", "deep", "0.75"},
            {R.drawable.ic_proeditor_sound, R.string.voice_change_female, "VOICE_CHANGE_FEMALE", "female", "1.3"},
            {R.drawable.ic_proeditor_sound, R.string.voice_change_child, "VOICE_CHANGE_CHILD", "child", "1.6"},
            {R.drawable.ic_proeditor_sound, R.string.voice_change_cartoon, "VOICE_CHANGE_CARTOON", "cartoon", "2.0"},
    };
    private static int firstId = FIRST_ID;
    private static int count = VOICE_CHANGES.length;

    /** Ids from firstId on, count of them (at most the number of voice changes), are offered. */
    public static void setLimits(int firstId, int count) {
        EditorSettings.firstId = firstId;
        EditorSettings.count = Math.max(0, Math.min(count, VOICE_CHANGES.length));
    }

    /** Id of the voice change at position index. */
    public static int getId(int index) {
        return index >= 0 && index < count ? firstId + index : firstId;
    }

    private static Object get(int id, int column) {
        int index = id - firstId;
        if (index < 0 || index >= count) {
            return "0";
        }
        Object[] row = VOICE_CHANGES[index];
        switch (column) {
            case 1:
                return row[0];
            case 2:
                return row[1];
            case 6:
                return row[2];
            case 9:
                return row[3];
            case 10:
                return row[4];
            default:
                return "0";
        }
    }

    public static Integer getInt(int id, int column) {
        return Integer.valueOf(get(id, column).toString());
    }

    public static String getString(int id, int column) {
        return get(id, column).toString();
    }

    public static Double getDouble(int id, int column) {
        return Double.valueOf(get(id, column).toString());
    }
}
