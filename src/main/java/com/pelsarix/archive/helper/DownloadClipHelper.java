/*
 * Downloads one playlist clip to a local .m4a file on an AsyncTask, resuming after the bytes
 * already saved by sending an HTTP Range header. Progress and state go to a ResultReceiver as
 * result codes: 100 started, 200 progress, 300 paused, 400 downloaded, 500 error. Before each
 * send, the update methods record sizes, path and item state in the DownloadListManager singleton
 * and reload its items. The caller keeps the returned task so it can cancel it; a cancel stops the
 * read loop and goes down the pause path, saving the byte count for the next resume.
 */
package com.pelsarix.archive.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.DownloadItem;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.util.FileUtil;
import com.pelsarix.cricommonlibrary.log.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadClipHelper {

    /**
     * The argument order context, receiver, item must match the casts in doInBackground; the
     * returned task has already been started.
     */
    public static DownloadFileTask downloadClip(
            Context context,
            ResultReceiver receiver,
            DownloadItem item){
        return (DownloadFileTask)new DownloadFileTask().execute(context, receiver, item);
    }

    public static class DownloadFileTask extends AsyncTask<Object, Integer, Boolean>{
        private static final String TAG = "DownloadFileTask";
        private DownloadItem item;
        private ResultReceiver receiver;

        /**
         * Set only in onPostExecute on the main thread; AsyncTask calls onCancelled instead of
         * onPostExecute after a cancel, so a cancelled task leaves this false.
         */
        private Boolean isDownloadFinish = false;

        public Boolean getIsDownloadFinish(){
            return isDownloadFinish;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            isDownloadFinish = true;
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Always returns true; the outcome reaches callers only through the receiver codes.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            Log.i(TAG,"doInBackground:true");
            InputStream in = null;
            FileOutputStream fos = null;
            Context context = (Context)params[0];
            // Kept in fields because the update methods send through the receiver.
            receiver = (ResultReceiver)params[1];
            item = (DownloadItem)params[2];
            int sid = item.getSid();
            Boolean result = true;
            int totalReadSize = 0;
            // A task cancelled before it starts clears the finished items and sends nothing to the
            // receiver.
            if(isCancelled()){
                DownloadListManager.getInstance().deleteAllFinishedItem();
                result = true;
            }else{
                PlaylistBean bean = item.getBean();
                // The session is checked before any network work; an invalid one ends with code
                // 500 and the login message.
                if(!UserServiceManager.getInstance().isSessionValid()){
                    updateToStateError(context, Integer.valueOf(sid), bean, context.getResources().getString(R.string.login_first));
                    result = true;
                }else{
                    // Starting the counter at the saved size keeps progress measured against the
                    // whole file across resumes.
                    totalReadSize = bean.getFinishedSize();
                    try {
                        URL url = new URL(bean.getRemotePath());
                        URLConnection con = url.openConnection();
                        con.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                        // resume from the bytes already downloaded
                        con.setRequestProperty("Range", "bytes=" + totalReadSize + "-");
                        con.connect();

                        // When the server answers the Range request, this is the length of the
                        // remaining part only; total size is taken from it only on a fresh start,
                        // so it stays the full length from the first run.
                        int fileLength = con.getContentLength();
                        // getContentLength gives -1 when the length is unknown, which lands here.
                        if(fileLength <= 0){
                            updateToStateError(context, Integer.valueOf(sid), bean,
                            context.getResources().getString(R.string.download_error));
                            return true;
                        }
                        // keep at least 10 MB free after the download
                        if(FileUtil.getFreeSpace(context) - fileLength <= 10 * 1024 * 1024){
                            updateToStateError(context, Integer.valueOf(sid), bean,
                            context.getResources().getString(R.string.download_error_not_enought_space));
                            return true;
                        }

                        int progress = 0;
                        // The name depends only on program id, section date and time, so a resume
                        // reaches the same file; updateToStateDownloaded rebuilds this same name.
                        String fileName = bean.getPid()+"_" + bean.getSectinDateStr() +"_" + bean.getTime()+".m4a";

                        in = new BufferedInputStream(con.getInputStream());

                        File file = FileUtil.getFile(context, fileName);
                        // createNewFile leaves an existing file as it is, so bytes from an earlier
                        // run stay in place.
                        file.createNewFile();

                        if (file != null && file.exists()){
                            Log.i(TAG, "Start download: " + bean.getSid() + 
                            		", File Name: " + file.getAbsolutePath() + 
                            		", File Size: " + fileLength + 
                            		", Finished: " + bean.getFinishedSize());

                            //init the data for a download starting from scratch
                            if(totalReadSize == 0){
                                bean.setTotalSize(fileLength);
                                bean.setFilePath(file.getAbsolutePath());
                            }

                            // This bundle carries the sid and bean and is reused for every
                            // progress send below.
                            Bundle b = new Bundle();
                            b.putInt("sid", item.getSid());
                            b.putParcelable("program", bean);

                            updateToStateStarting(context, b, bean);
                            fos = FileUtil.getFileOutSteam(context, file, true);
                            final int READ_BUFFER_SIZE = 1024;
                            byte data[] = new byte[READ_BUFFER_SIZE];
                            int count = -1;
                            // isCancelled is checked before each read, so a cancel takes effect
                            // within one 1024-byte read.
                            while(!isCancelled() && (count = in.read(data, 0, READ_BUFFER_SIZE)) != -1)
                            {
                                totalReadSize += count;

                                if (receiver != null){
                                    // Example: 3,000 of 12,000 bytes gives (3000 / 12000) * 100 =
                                    // 25. Once the count reaches the total, no progress is sent
                                    // and the finished size is recorded instead; neither happens
                                    // without a receiver.
                                    if(totalReadSize < bean.getTotalSize()){
                                        progress = (int)(((double)totalReadSize / bean.getTotalSize()) * 100);
                                        b.putInt("progress", progress);
                                        receiver.send(200, b);
                                    }else{
                                        bean.setFinishedSize(totalReadSize);
                                    }
                                }

                                fos.write(data, 0, count);
                            }
                            in.close();
                            fos.close();
                            if (isCancelled()){
                                // A cancel keeps the bytes saved so far, as a pause does, so a
                                // resume starts after them.
                                bean.setFinishedSize(totalReadSize);
                                updateToStatePause(context, b, bean);
                            }else if (receiver != null && totalReadSize >= bean.getTotalSize()){
                                updateToStateDownloaded(context, b, bean);
                            }
                        }
                    }catch (MalformedURLException e) {
                        e.printStackTrace();
                        updateToStateError(context, Integer.valueOf(sid), bean, context.getResources().getString(R.string.download_error));

                    }catch (SocketException e) {
                        e.printStackTrace();
                        Bundle bundle = new Bundle();
                        bean.setFinishedSize(totalReadSize);
                        bundle.putParcelable("program", bean);
                        updateToStatePause(context, bundle, bean);
                    }catch (Exception e) {
                        e.printStackTrace();
                        updateToStateError(context, Integer.valueOf(sid), bean, context.getResources().getString(R.string.download_error));
                    }finally{
                        closeQuietly(in);
                        closeQuietly(fos);
                    }
                    result = true;
                }
            }
            return result;
        }

        /**
         * Stores total size and path, reloads the items, marks the item as starting and then sends
         * 100.
         */
        public void updateToStateStarting(Context context, Bundle b, PlaylistBean bean){
            DownloadListManager manager = DownloadListManager.getInstance();
            manager.updateItemTotalSizeAndLocalPath(context, bean.getTotalSize(), bean.getFilePath(),
            bean.getPid(), bean.getSid());
            manager.loadDownloadItem(context);

            // 2: starting
            DownloadItem item = manager.createDownloadItem(bean.getSid(), bean, 2);
            manager.updateDownloadingItems(item.getSid(), item);
            receiver.send(100, b);
        }

        /**
         * Stores the final byte count, reloads, drops the sid from the finished items and sends
         * 400.
         */
        public void updateToStateDownloaded(Context context, Bundle b, PlaylistBean bean){
            Log.d("msg", "File Downloaded: " + FileUtil.getFile(context, 
                    bean.getPid()+"_" + bean.getSectinDateStr()+"_" + bean.getTime()+".m4a").exists() +", " + 
                    bean.getFilePath() + ", File Size: " + bean.getFinishedSize());
            DownloadListManager manager = DownloadListManager.getInstance();
            manager.updateItemFinishedSize(context, bean.getFinishedSize(), bean.getPid(), bean.getSid());
            manager.loadDownloadItem(context);

            DownloadListManager.getInstance().deleteFinishedItem(bean.getSid());
            receiver.send(400, b);
        }

        /**
         * The finished size must be set on the bean before this call, since that value is what the
         * next resume starts from.
         */
        public void updateToStatePause(Context context, Bundle bundle, PlaylistBean bean){
            DownloadListManager manager = DownloadListManager.getInstance();
            manager.updateItemFinishedSize(context, bean.getFinishedSize(), bean.getPid(), bean.getSid());
            // 3: paused
            DownloadItem item = manager.createDownloadItem(bean.getSid(), bean, 3);
            manager.updateDownloadingItems(bean.getSid(), item);
            manager.loadDownloadItem(context);

            DownloadListManager.getInstance().deleteFinishedItem(bean.getSid());
            receiver.send(300, bundle);
        }

        /**
         * Removes the sid from the finished items and deletes the local file at the bean's path
         * before sending 500 with the error text.
         */
        private void updateToStateError(Context context, int sid, PlaylistBean bean, String error) {

            DownloadListManager manager = DownloadListManager.getInstance();
            Bundle b = new Bundle();
            b.putInt("sid", sid);
            b.putParcelable("program", bean);
            b.putString("error", error);

            manager.deleteFinishedItem(sid);
            FileUtil.deleteFile(context, bean.getFilePath());

            DownloadListManager.getInstance().deleteFinishedItem(sid);
            receiver.send(500, b);
        }

        /**
         * A failing close is only printed so that it cannot replace the exception already being
         * handled.
         */
        private static void closeQuietly(Closeable c){
            if(c != null){
                try{
                    c.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }
}
