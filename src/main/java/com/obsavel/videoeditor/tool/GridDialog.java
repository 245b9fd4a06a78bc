/*
 * Alert dialog that shows a list of DialogGridItem entries in a grid through GridDialogAdapter and
 * reports the user's choice to an optional ItemSelectionListener. The constructor only stores the
 * items and the listener. Views are looked up and wired in onCreate, so mGridView and mLeftButton
 * stay null until the dialog is first created. Tapping a cell reports its position and closes the
 * dialog, and the left button reports a deselection of index 0 and closes it.
 */
package com.obsavel.videoeditor.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;

import app.editor.adapter.GridDialogAdapter;

import java.util.ArrayList;

public class GridDialog extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridDialogAdapter adapter;
    private ArrayList<DialogGridItem> mGridItem;
    private GridView mGridView;
    private ItemSelectionListener mItemSelectionListener;
    private Button mLeftButton;

    public GridDialog(Context context, ArrayList<DialogGridItem> gridItems, ItemSelectionListener listener) {
        super(context, R.style.gridview_dialog);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        this.mGridItem = gridItems;
        this.mItemSelectionListener = listener;
    }

    /**
     * Any clicked view passed here dismisses the dialog; only the left button also notifies the
     * listener, and always with index 0.
     */
    public void onClick(View v) {
        if (v.equals(this.mLeftButton)) {
            if (this.mItemSelectionListener != null) {
                this.mItemSelectionListener.onItemDeselected(0);
            }
            dismiss();
        }
        dismiss();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_dialog_grid);
        this.mGridView = (GridView) findViewById(R.id.gridview);
        this.mLeftButton = (Button) findViewById(R.id.com_dialog_btn_left);
        RelativeLayout mBottomLayout = (RelativeLayout) findViewById(R.id.dialog_bottom_layout);
        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.dialog_content);
        TextView mTitle = (TextView) findViewById(R.id.txt_dialog_title);
        // The adapter gets the dialog itself and the same list reference that the constructor
        // stored.
        this.adapter = new GridDialogAdapter(this, this.mGridItem);
        this.mGridView.setAdapter(this.adapter);
        this.mGridView.setOnItemClickListener(this);
        this.mLeftButton.setOnClickListener(this);
    }

    /**
     * position is the cell's index in the adapter and goes straight to onItemSelected; with a null
     * listener the dialog just closes.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.mItemSelectionListener != null) {
            this.mItemSelectionListener.onItemSelected(position);
        }
        dismiss();
    }
}
