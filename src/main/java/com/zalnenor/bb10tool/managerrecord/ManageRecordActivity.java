/*
 * Lets the user check stored device records and delete the checked ones from the device after a
 * confirmation dialog. The adapter reports the checked records' local times. Those times become
 * the list passed to deleteMultiRecords and set the count in the first menu item's title. While
 * the inherited type is the multi-line delete type, reply bytes reaching receive are split into
 * packages and fed to a LibFit decoder. Each package restarts a two-second timer, and when it runs
 * out the screen sets result 100 and closes.
 */
package com.zalnenor.bb10tool.managerrecord;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.igpsport.fit.ISendPackage;
import com.igpsport.fit.LibFit;
import com.igpsport.fit.LibFitUtility;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.base.BaseActivity;
import com.zalnenor.bb10tool.bean.DeviceLine;
import com.zalnenor.bb10tool.command.CustomFitCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ManageRecordActivity extends BaseActivity {
    private static final String TAG = ManageRecordActivity.class.getSimpleName();
    private ArrayList<DeviceLine> data;
    /**
     * Starts as an empty list, so confirming with nothing checked passes an empty list. After the
     * first check it is the adapter's own list object, not a copy.
     */
    private List<Long> deleteData = new ArrayList<>();
    private ManagerRecordAdapter managerRecordAdapter;
    private RecyclerView recyclerView;
    private LibFit mLibFit;
    private Subscription deleteSub;
    private Menu mMenu;

    @Override
    public void getContentViewId() {
        contentId = R.layout.manage_record_activity;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.manage_record_recycler_view);
        // The records come from the launching intent's "records" extra and are only handed to the
        // adapter in onStart.
        data = getIntent().getParcelableArrayListExtra("records");
        managerRecordAdapter = new ManagerRecordAdapter(this, new ManagerRecordAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(List<Long> localTimeList) {
                // Keeps a reference to the adapter's list, so later checks show up here without
                // another assignment. Clearing it after a delete also empties the adapter's list.
                deleteData = localTimeList;
                //更改menu title
                mMenu.getItem(0).setTitle("删除(" + localTimeList.size() + ")");

            }
        });

        mLibFit = new LibFit();
        // The decoder must be initialised here before any reply package reaches decOneBuf.
        mLibFit.initDecoder();

    }

    @Override
    protected void onStart() {
        super.onStart();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(managerRecordAdapter);
        // setData copies the records, so every return to this screen rebinds the list from the
        // intent data.
        managerRecordAdapter.setData(data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_record_activity, menu);
        // Kept so the selection callback and the delete action can rewrite the first item's title
        // with the count.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.manage_delete_record) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("警告")
                    .setMessage("删除记录操作不可逆，确定要删除吗？")
                    .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The request gets the list as it is at confirmation. Only after that
                            // call are the decoder reset, the list emptied and the title count set
                            // back to zero.
                            deleteMultiRecords(deleteData);
                            mLibFit.rstDecoder();
                            deleteData.clear();
                            mMenu.getItem(0).setTitle("删除(0)");
                            Snackbar.make(recyclerView, "正在删除，请稍后...", Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    });
            builder.create().show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @param data 接收数据，并解析数据，检测出fit包是否完整
     */
    @Override
    public void receive(byte[] data) {
        // Bytes arriving while another command type is active are ignored here.
        if (type == CustomFitCommand.CustomFitCommandType.CUSTOME_TYPE_DELETE_MULTI_LINE) {
            Log.i(TAG, "收到数据-" + data.length);
            // Passes the buffer together with fitDecoderSender, whose send method decodes each
            // package it is given.
            LibFitUtility.splitPackageSend(data, fitDecoderSender);
        }
    }

    /**
     * Decodes each package and treats silence as the end of the reply. A decoder result of 3 is
     * logged as done and 2, 4 or 5 as errors, but none of these stops the timer below from being
     * restarted.
     */
    private ISendPackage fitDecoderSender = new ISendPackage() {
        @Override
        public void send(byte[] buff) {
            if (type == CustomFitCommand.CustomFitCommandType.CUSTOME_TYPE_DELETE_MULTI_LINE) {
                int ret = mLibFit.decOneBuf(buff, buff.length);
                if (ret == 3) {
                    Log.i(TAG, "获取列表完成");
                } else if (ret == 2 || ret == 4 || ret == 5) {//出错
                    Log.e(TAG, "出错了，停止接收：" + ret);
                }
                // Cancelling the pending timer before starting a new one makes this a quiet-period
                // wait. Packages at 0 s, 1 s and 1.5 s close the screen at 3.5 s, two seconds
                // after the last one.
                if(deleteSub != null){
                    deleteSub.unsubscribe();
                    deleteSub = null;
                }
                deleteSub = Observable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                     .subscribe(new Action1<Long>() {
                                         @Override
                                         public void call(Long aLong) {
                                             Log.i(TAG, "删除操作完成");
                                             removeReceiver();
                                             setResult(100);
                                             finish();
                                         }
                                     });

            }

        }
    };

    @Override
    public void notificationCompleted() {

    }

    @Override
    public void gattConnected() {

    }

    @Override
    public void gattDisconnected() {

    }

    @Override
    public void uartNotSupport() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Unsubscribing stops a pending timer from calling setResult and finish after the screen
        // is already being destroyed.
        if (deleteSub != null) {
            deleteSub.unsubscribe();
        }
    }
}
