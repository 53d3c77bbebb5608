/*
 * Downloads a firmware zip for the chosen device type and hands the saved local path to a
 * listener. The network and file work runs on an RxJava IO thread, and the result is delivered on
 * the Android main thread. Type 1 and type 2 each select their own source address and target
 * folder. The path is emitted only after the file is fully written. On an IOException the trace is
 * printed and nothing is emitted, so the listener is not called.
 */
package com.zalnenor.bb10tool.update.model;

import android.util.Log;

import com.zalnenor.bb10tool.utils.CommandUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @description： 固件升级包更新获取Model类
 */

public class UpdateModel {

    /**
     * Receives the local path of a finished download. It is called on the main thread because the
     * subscription observes there.
     */
    public interface OnFileDownloadListener{
        void onFileDownloadFinished(String filePath);
    }

    //下载文件
    public void  downloadUpdateFile(final OnFileDownloadListener listener,final int type){
        // subscribeOn(Schedulers.io()) runs this body, including the blocking connection and file
        // copy, off the UI thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try{
                    String link = "";
                    String filePath = "";
                    // The type picks a matching pair of source address and destination path. For
                    // example, type 2 writes into the BB10S upgrade folder.
                    if(type==1){
                        link = "https://www.firmware-host.example/resources/apk/bbs10_current.zip";
                        filePath = CommandUtils.UPGRADE_PATH + "bbs10_current.zip";
                    }else if(type==2){
                        link = "https://www.firmware-host.example/resources/apk/bbs10s_current.zip";
                        filePath = CommandUtils.UPGRADE_BB10S_PATH + "bbs10s_current.zip";
                    }
                    URL url = new URL(link);
                    URLConnection con = url.openConnection();
                    // The copy moves at most 1024 bytes per read.
                    byte[] buffer = new byte[1024];

                    // Try-with-resources closes both streams, even when a read or write fails,
                    // before the path is emitted.
                    try (InputStream inputStream = con.getInputStream();
                         OutputStream outputStream = new FileOutputStream(filePath)) {
                        int tempLength = -1;
                        // read returns -1 at end of stream. Each chunk is written with its real
                        // length, so a final 300-byte read writes only 300 bytes, not the whole
                        // buffer.
                        while ((tempLength = inputStream.read(buffer))!=-1){
                            outputStream.write(buffer,0,tempLength);
                        }
                    }
                    // Emitted only after the output stream has been closed. This source never
                    // calls onCompleted or onError.
                    subscriber.onNext(filePath);
                }catch (IOException e){
                    // The exception is printed here and not passed to the subscriber, so onError
                    // below is not reached from this path.
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        Log.i("UpdateModel","下载完成");
                        // Forwards the path on the main thread, where the listener may update
                        // views directly.
                        listener.onFileDownloadFinished(s);
                    }
                });

    }
}
