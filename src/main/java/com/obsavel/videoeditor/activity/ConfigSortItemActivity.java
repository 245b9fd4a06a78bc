/*
 * Lets the user reorder a list of editor items by long-pressing and dragging rows, then returns
 * the new order to the caller and stores a parallel list of integer indexes in user preferences.
 * loadSortData fills sortItems from the intent and sortIndexList from preferences, each with its
 * last entry held back from display. Drag moves keep both lists in step, and saveSortResult
 * appends the held-back entries again before saving and finishing. Tapping the sort tag while it
 * shows the restore label reloads the original order, and leaving after a drag asks whether to
 * save first.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.editor.adapter.SortAdapter;
import app.prefs2.UserInfoPrefs;
import app.util.DialogUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import widget.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 1.初始化的时候调用loadSortData() 2.点击恢复按钮调用loadSortData()
 *
 */
public class ConfigSortItemActivity extends BaseActivity implements
        View.OnClickListener {
    private Context context;

    RecyclerView recyclerView;

    private ItemTouchHelper itemTouchHelper;
    private SortAdapter sortAdapter;

    private TextView sortTagView;

    /**
     * Rows shown in the list, in the same order as sortIndexList; every swap is applied to both,
     * so position i in one matches position i in the other.
     */
    private ArrayList<SimpleInf> sortItems = new ArrayList<SimpleInf>();
    private List<Integer> sortIndexList;

    /**
     * Last item of the incoming list, hidden from the screen and appended again in saveSortResult.
     */
    private SimpleInf lastSortItem;

    /**
     * Set by any drag; decides whether back asks to save and which value is reported on save.
     */
    private Boolean sortChanged = false;

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_sort);
        // Must be set before loadSortData, which passes context to UserInfoPrefs.
        context = this;
        // Data loads before initViews because the adapter is built from sortItems.
        loadSortData();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_next_tick) {
            saveSortResult();
        }
        // The tick item saves and finishes but still falls through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    private void loadSortData() {
        Intent intent = getIntent();
        ArrayList<SimpleInf> data = intent.getParcelableArrayListExtra("ConfigSortList");
        // The incoming list must hold at least one item; with exactly one item sortItems ends up
        // empty.
        lastSortItem = data.get(data.size() - 1);
        sortItems.addAll(data);
        sortItems.remove(lastSortItem); //最后一项移除不显示

        List<Integer> indexList = UserInfoPrefs.getAdvanceEditSortList(context);
        // sortIndexList is the returned list itself, so the removal below and later swaps change
        // that list in place.
        sortIndexList = indexList;
        // remove is given an int here, so it drops by position: a list of five entries loses the
        // one at index 4.
        sortIndexList.remove(sortIndexList.size() - 1);  //最后一项移除不显示
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.sort_method));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        sortTagView = findViewById(R.id.sort_tag);
        sortTagView.setOnClickListener(this);

        recyclerView = findViewById(R.id.mRecyclerView);

        // A linear layout, so getMovementFlags below takes its up-and-down branch.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 1 is the vertical orientation, drawing a divider between stacked rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, 1));

        sortAdapter = new SortAdapter(sortItems, context);

        recyclerView.setAdapter(sortAdapter);
        //设置点击事件
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // A plain tap only shows the row's text briefly; order changes come from the long
                // press.
                Toast.makeText(context, sortItems.get(vh.getLayoutPosition()).text, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // Dragging starts only here, since isLongPressDragEnabled returns false;
                // itemTouchHelper is assigned below, before any touch can arrive.
                itemTouchHelper.startDrag(vh);
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // A 70 ms buzz marks the start of the drag.
                vibrator.vibrate(70);
            }
        });
        //设置item的拖拽事件
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            //真正的移动
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                //得到当拖拽的viewHolder的Position
                int fromPosition = source.getAdapterPosition();
                //拿到当前拖拽到的item的Position
                int toPosition = target.getAdapterPosition();
                // Moves the item one step at a time so the rows between shift by one: from 1 to 3
                // swaps 1 with 2, then 2 with 3, leaving the dragged item at 3 and the former
                // items 2 and 3 at 1 and 2.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(sortItems, i, i + 1);
                        // The same swap on sortIndexList keeps it aligned with sortItems.
                        Collections.swap(sortIndexList, i, i + 1);
                    }
                } else {
                    // Dragging upward runs the mirror loop, walking the item down to the lower
                    // position.
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(sortItems, i, i - 1);
                        Collections.swap(sortIndexList, i, i - 1);
                    }
                }
                sortAdapter.notifyItemMoved(fromPosition, toPosition);
                // Any drag switches the tag to the restore label, so a later tap on it brings back
                // the loaded order.
                sortTagView.setText(getString(R.string.sort_activity_tag_restore));
                sortChanged = true;
                // Returning true accepts the move, so ItemTouchHelper keeps tracking the drag from
                // the new position.
                return true;
            }

            // Left empty because swipe flags are 0 below, so no swipe is ever started.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            // The long press is handled by the touch listener above instead, which also vibrates.
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The idle state leaves the background alone. Any other state paints the row with
                // the theme colour, and the override below sets it back to transparent.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.theme_status_bar_color_80));
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Runs once the row settles after a drag, so the highlight only lasts while the
                // row is held.
                viewHolder.itemView.setBackgroundColor(0);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                /**
                 * 用于指定可滑动的方向
                 */
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // A grid layout drags in all four directions and the linear list up and down.
                    // Swipe flags stay 0 in both.
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = 0;
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Called from the tick item and from the save choice of the exit dialog; it ends the activity
     * either way.
     */
    private void saveSortResult() {
        Intent data = new Intent();
        //把最后一项加回来
        sortItems.add(lastSortItem);
        // The index list gets the fixed value 13 at its end, making the two lists the same length
        // again.
        sortIndexList.add(13);

        // The order is stored before the result is set, and setSortListClick is passed true on
        // every save, whether or not the order changed.
        UserInfoPrefs.setAdvanceEditSortList(context, sortIndexList);
        UserInfoPrefs.setSortListClick(context, true);
        //传输数据
        data.putParcelableArrayListExtra("SortResult", sortItems);

        //设置返回码和返回携带的数据
        setResult(RESULT_OK, data);

        // Reports the same event name with one of two values, depending on whether a drag
        // happened.
        if (sortChanged) {
            WindowHelper.reportEventWithValue(activeContext,"SORTING_CHANGE_CONFIRM","顺序改变了");
        } else {
            WindowHelper.reportEventWithValue(activeContext,"SORTING_CHANGE_CONFIRM","顺序没有改变");
        }
        finish();
    }

    /**
     * Shown only when back is pressed after a drag. The first click listener saves, the second
     * finishes and drops the changes, and the key listener dismisses the dialog on any key while
     * returning false so the key is still handled.
     */
    private void confirmSaveOrExit() {
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.save_operation), false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveSortResult();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    @Override
    public void onBackPressed() {
        if (sortChanged) {
            confirmSaveOrExit();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sort_tag) {
            // Compares the visible label with the normal label; the first tap only switches to the
            // restore label and keeps the current order.
            if (getString(R.string.sort_activity_tag_normal).equals(sortTagView.getText())) {
                sortTagView.setText(getString(R.string.sort_activity_tag_restore));
            } else {
                sortTagView.setText(getString(R.string.sort_activity_tag_normal));
                // loadSortData appends to sortItems, so clearing first keeps the reload from
                // doubling the rows; sortIndexList is replaced by a fresh read from preferences.
                sortItems.clear();
                loadSortData();
                // The adapter is handed the refilled list so the screen shows the loaded order
                // again.
                sortAdapter.setItems(sortItems);
            }
        }
    }

}
