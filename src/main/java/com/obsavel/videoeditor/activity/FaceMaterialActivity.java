/*
 * Lists the saved materials of type 15 in a grid and lets the user select some or all of them and
 * delete them after confirming. Selection is kept in two places that the click handlers change
 * together: each Material's isSelect flag and the selectedMaterials list, whose size feeds the
 * delete button's label. Deletion runs on a worker thread over a copy of the selection. For each
 * material it calls the DAO delete, clears the material's map entries and removes its file. Every
 * list change is passed back to the main thread through handler, ending with message 1 on success
 * or 0 after an exception.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.adapter.FaceMaterialAdapter;
import app.download.MaterialCache;
import event.EventBus;
import app.util.DialogUtils;
import util.FileUtil;

public class FaceMaterialActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context context;
    private Toolbar toolbar;
    private GridView gridView;
    private TextView selectAllView;
    private TextView deleteView;
    private FaceMaterialAdapter adapter;
    /**
     * Loaded from the DAO in initData and handed to the adapter; items are removed from it only on
     * the main thread as deletions finish, each removal followed by notifyDataSetChanged.
     */
    private List<Material> materials;
    /**
     * Created empty in initData, so initViews' listeners must not fire before initData has run.
     */
    private List<Material> selectedMaterials;
    /**
     * The delete worker writes this for each material in turn, and the posted analytics runnable
     * reads a copy taken when it is posted.
     */
    private int currentMaterialId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_material);
        this.context = this;
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Must run before initData, which reads gridView and sets deleteView's label.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.face_material_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        gridView = findViewById(R.id.gridview);
        selectAllView = findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all only sets flags and never clears them. Clearing first keeps already
                // selected items from being added twice; e.g. with 3 materials the list holds all
                // 3 and the label shows the delete string followed by "(3)".
                if (adapter != null && materials != null) {
                    selectedMaterials.clear();
                    selectedMaterials.addAll(materials);
                    for(Material material : materials){
                        material.isSelect = true;
                    }
                    deleteView.setText(getString(R.string.delete) + "(" + selectedMaterials.size() + ")");
                    adapter.notifyDataSetChanged();
                }
            }
        });
        deleteView = findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog's confirm action starts deletion; with nothing selected the
                // worker loop runs zero times and still sends message 1.
                DialogUtils.showConfirmDialog(context, getString(R.string.material_store_sticker_remove_confirm), false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteSelectedMaterials();
                            }
                        });
            }
        });
    }

    private void initData() {
        selectedMaterials = new ArrayList<Material>();
        //获取素材数据
        materials = VideoEditorApplication.getInstance().getProjectManager().materialDao.getMaterialsByType(15);
        MaterialCache.saveMaterials(context, materials);
        adapter = new FaceMaterialAdapter(context, materials);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        // Shows a count of zero, because the selection was just created empty.
        deleteView.setText(getString(R.string.delete) + "(" + selectedMaterials.size() + ")");
    }

    private void deleteSelectedMaterials() {
        // Snapshot of the selection, so the worker never reads selectedMaterials while the main
        // thread keeps changing it.
        final List<Material> materialsToDelete = new ArrayList<Material>(selectedMaterials);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (final Material material : materialsToDelete) {
                        currentMaterialId = material.getId();
                        VideoEditorApplication.getInstance().getProjectManager().materialDao.deleteMaterial(currentMaterialId);
                        VideoEditorApplication.getInstance().getSiteInfoTable().remove("" + currentMaterialId);
                        VideoEditorApplication.getInstance().getDownloadProgressMap().remove("" + currentMaterialId);
                        String customMaterialPath = material.getSave_path();
                        // A null save path makes the File constructor throw NullPointerException,
                        // which ends the loop and sends message 0; a file that is already gone
                        // only skips the delete and scanner steps.
                        File deleteCustomMaterialFile = new File(customMaterialPath);
                        if (deleteCustomMaterialFile.exists()) {
                            FileUtil.deleteFile(deleteCustomMaterialFile);
                            new MediaScanner(activeContext, deleteCustomMaterialFile);
                        }
                        // Without this local the posted runnable would read whatever id the loop
                        // had reached by the time it runs.
                        final int materialId = currentMaterialId;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WindowHelper.logEventWithLabel(context, "SHOOT_FACE_MY_MANAGE_DELETE_CLICK", "素材：" + materialId);
                            }
                        });
                        // Removal is posted so that materials and the adapter are changed only on
                        // the main thread, never from the worker.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                materials.remove(material);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // Sent after all per-item runnables on the same handler, so it is handled
                    // after them and sees materials without the deleted items.
                    handler.sendEmptyMessage(1);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages and posted
     * runnables run there; the worker reaches the UI only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    //删除操作完成
                    Logger.debug("test", "================删除成功=");
                    adapter.notifyDataSetChanged();
                    EventBus.getInstance().post(33, null);
                    materials.removeAll(selectedMaterials);
                    // Clearing after the removals brings the label back to "(0)"; deleted items
                    // keep isSelect set but are no longer in materials.
                    selectedMaterials.clear();
                    deleteView.setText(getString(R.string.delete) + "(" + selectedMaterials.size() + ")");
                }
                break;
                // Deleted items are already gone from the list; items the exception left undeleted
                // stay in the list and stay selected.
                case 0: {
                    //删除操作完成
                    Logger.debug("test", "================删除失败=");
                    adapter.notifyDataSetChanged();
                    EventBus.getInstance().post(33, null);
                    // Keeps only selected items that are still listed; e.g. 4 selected and a
                    // failure on the third leaves 2, since the first two were already removed by
                    // their posted runnables.
                    selectedMaterials.retainAll(materials);
                    deleteView.setText(getString(R.string.delete) + "(" + selectedMaterials.size() + ")");
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is used directly as an index into materials. Clicking an item twice
        // unselects it again, and the label follows each change.
        Material item = materials.get(position);
        if (item != null) {
            if (item.isSelect) {
                item.isSelect = false;
                selectedMaterials.remove(item);
            } else {
                item.isSelect = true;
                selectedMaterials.add(item);
            }
            adapter.notifyDataSetChanged();
            deleteView.setText(getString(R.string.delete) + "(" + selectedMaterials.size() + ")");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen the same way
        // Back does.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
