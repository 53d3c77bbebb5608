/*
 * Android screen that shows a recorded track on a Baidu map, taking the record's file path from
 * the launching Intent's "path" extra. onCreate wires the views and the presenter, onStart fetches
 * the BaiduMap, and onResume asks the presenter to draw the track, so the map object already
 * exists when drawing is requested. The save menu item hands the same path to the presenter, and
 * the saveRecordSuccess and saveRecordFailed callbacks show the outcome as a dialog or a Snackbar.
 */
package com.zalnenor.bb10tool.map.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.map.presenter.MapRecordPresenter;

/**
 * 地图记录界面
 * */
public class MapRecordActivity extends AppCompatActivity implements IMapRecordActivity {

    private static final String TAG = MapRecordActivity.class.getSimpleName();
    private TextView data_text_view;
    private MapView mapView;
    private BaiduMap baiduMap;
    private MapRecordPresenter mapRecordPresenter;
    /**
     * Record file path from the Intent; it is null when the extra is absent and is passed on
     * unchecked to both drawing and saving.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_record_activity);

        mapView = findViewById(R.id.mapView);
        data_text_view = findViewById(R.id.map_record_data_text_view);
        mapRecordPresenter = new MapRecordPresenter(this);
        path = getIntent().getStringExtra("path");
    }

    @Override
    public void showEmptyTrackMsg() {
        Snackbar.make(mapView, "无轨迹！", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showRecordData(String str) {
        data_text_view.setText(str);
    }

    @Override
    public BaiduMap getBaiduMap() {
        return baiduMap;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched here rather than in onCreate, so getBaiduMap returns null until the first
        // onStart; onResume always follows onStart, so drawing there sees a map.
        baiduMap = mapView.getMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "path=" + path);
        // Runs on every resume, so coming back to this screen asks the presenter to draw the track
        // again.
        mapRecordPresenter.drawRecordTrack(path);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_record_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.map_record_save) {
            saveRecordFile();
        }
        // The save item also falls through to the default handling after starting the save.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 保存记录fit文件操作
     * */
    @Override
    public void saveRecordFile() {
        mapRecordPresenter.saveRecordFile(path);
    }

    @Override
    public void saveRecordSuccess() {
        showSuccessDialog();
    }

    @Override
    public void saveRecordFailed() {
        Snackbar.make(mapView, getString(R.string.record_fit_save_failed), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.record_fit_save_success));
        builder.setMessage(getString(R.string.record_fit_save_tip));
        // The listener does nothing; tapping the button only closes the dialog, which AlertDialog
        // does on its own.
        builder.setPositiveButton(getString(R.string.record_fit_save_sDialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
