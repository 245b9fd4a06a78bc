/*
 * Hands out SafeLinearLayoutManager instances typed as a plain LinearLayoutManager.
 */
package app.editor.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LayoutManagerFactory {
    public static LinearLayoutManager createLinearLayoutManager(Context context){
        return new SafeLinearLayoutManager(context);
    }
}
