/*
 * Catches an IndexOutOfBoundsException thrown while LinearLayoutManager lays out children and
 * prints its stack trace instead of letting it propagate. That layout pass is left unfinished.
 */
package app.editor.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class SafeLinearLayoutManager extends LinearLayoutManager{

    SafeLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
