/*
 * Supplies an OptionProvider with a label, an int value and a StateListDrawable for each index,
 * with the count set by the drawable ids passed in.
 */
package app.editor.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import app.widget.OptionProvider;

public class StateDrawableAdapter implements OptionProvider {

    /**
     * Four default labels. setLabels and setValues must provide at least getCount entries, and
     * values has no default, so setValues has to be called before getValue.
     */
    protected String[] labels = new String[]{"1/4x", "1/2x", "2x", "4x"};
    protected int[] values;

    protected StateListDrawable[] drawables;

    public StateDrawableAdapter(Resources resources, int[] drawables) {
        this.drawables = new StateListDrawable[drawables.length];

        for (int i = 0; i < drawables.length; i++) {
            Drawable d = resources.getDrawable(drawables[i]);
            if (d instanceof StateListDrawable) {
                this.drawables[i] = (StateListDrawable) d;
            } else {
                this.drawables[i] = new StateListDrawable();

                // An empty state set matches every state, so a plain drawable shows in all states
                // and getItem always returns a StateListDrawable.
                this.drawables[i].addState(new int[0], d);
            }
        }
    }

    @Override
    public String getLabel(int index) {
        return labels[index];
    }

    @Override
    public int getValue(int index) {
        return values[index];
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public StateListDrawable getItem(int index) {
        return drawables[index];
    }
}
