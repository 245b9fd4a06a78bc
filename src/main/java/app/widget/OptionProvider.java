package app.widget;

import android.graphics.drawable.StateListDrawable;

/** The options of a selector widget: count, icon, label and value of each. */
public interface OptionProvider {

    int getCount();

    StateListDrawable getItem(int index);

    String getLabel(int index);

    int getValue(int index);
}
