/*
 * Downloads one book or sample file in the background, resuming from whatever part of it is
 * already on disk, then checks its length and MD5 against the expected hash. The file goes under
 * the base directory in a folder named by the title id and the book or sample checksum. Its final
 * path and full length are kept in the DownloadPref preferences under a key of title id plus hash,
 * so a later task can resume it. Outcomes reach the UI thread as progress codes: 0 to 100 is a
 * percentage, -1 a corrupt or unsized download, -2 a failed or incomplete one, and above 100 means
 * more bytes arrived than the stored full length. onPreExecute opens the notification,
 * onProgressUpdate feeds it and the listener, and onPostExecute completes it.
 */
package net.dravafen.papertrell.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.Utils;

import org.apache.commons.codec.binary.Hex;

public class DownloadFileAsync extends AsyncTask<String, Integer, String> {
    private Context context;
    private String fileName;
    private String fileHash;
    private OnFileDownloadListener downFileListener;
    // Notification helper
    private NotificationHelper mNotificationHelper;
    private boolean isSample;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int length = 0;
    int downloaded = 0;

    String md5String = "";

    /**
     * Leaves every field unset; onPreExecute reads the notification helper and the listener, so
     * only the five-argument constructor prepares a task that can start.
     */
    public DownloadFileAsync(){
    }

    public DownloadFileAsync(Context context, String fileName, String fileHash, OnFileDownloadListener fileDownloadListener, boolean isSample) {
        this.context = context;
        this.fileName = fileName;
        this.fileHash = fileHash;
        this.downFileListener = fileDownloadListener;
        this.mNotificationHelper = new NotificationHelper(this.context);
        this.isSample = isSample;
    }

    public OnFileDownloadListener getFileDownloadListener() {
        return this.downFileListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the notification exists before the first
        // progress update reaches it.
        this.mNotificationHelper.createNotification(this.downFileListener.getCurrentFileObject());
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
    }

    @Override
    protected String doInBackground(String... urls) {
        InputStream is = null;
        BufferedInputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        File file = null;
        File bookApp = null;
        try {
            pref = context.getSharedPreferences("DownloadPref", Context.MODE_PRIVATE);
            editor = pref.edit();
            // Prefix for every preference entry of this download: title id "T7" with hash "ab12"
            // gives "T7ab12", read back as "T7ab12finalPath" and "T7ab12totalLength".
            String key = this.downFileListener.getCurrentFileObject().getTitleID() + fileHash;
            // Only the first URL is used; calling execute with none throws here and ends in the
            // catch as code -2.
            URL url = new URL(urls[0]);
            CustomLog.writeCustomLog("OnFileDownloadListener, url --> " + url);
            connection = (HttpURLConnection) url.openConnection();

            // {base directory}/{title_id}/{checksum}/
            if(!isSample) {
                // Book and sample copies of one title sit in sibling folders named by their own
                // checksums, so neither overwrites the other.
                file = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY,
                        this.downFileListener.getCurrentFileObject().getTitleID() + File.separator
                        + this.downFileListener.getCurrentFileObject().getBookChecksum());
            } else  {
                file = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY,
                        this.downFileListener.getCurrentFileObject().getTitleID() + File.separator
                                + this.downFileListener.getCurrentFileObject().getSampleTitleChecksum());
            }
            if (file.exists()) {
                bookApp = new File(file.getAbsolutePath());
            } else {
                file.mkdirs();
                bookApp = new File(file.getAbsolutePath());
            }
            File outputfile = new File(bookApp, this.fileName);
            String finalPathString= outputfile.getAbsolutePath();

            // The final path is stored under the title id and checksum so a later run, or a resume,
            // can find the same partial file, and a sample's keys are not taken for the book's.
            editor.putString(key + "finalPath", finalPathString);
            editor.commit();

            // Resume from the bytes already on disk
            connection.setRequestProperty("Range", "bytes=" + (int) outputfile.length() + "-");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();

            // With a Range request this is the length still to come, not the whole file, which is
            // why only the first attempt's value is kept as the total below; an unknown length
            // (-1) takes the else branch.
            int fileLength = connection.getContentLength();

            if (fileLength != -1){

                // Stored once per key and removed only after a complete file is checked, so a
                // resume keeps the full size: 1000 bytes stored first, a later reply of 600 for
                // the rest leaves 1000 stored.
                if (!pref.contains(key + "totalLength")) {
                    editor.putInt(key + "totalLength", fileLength);
                    editor.commit();
                }
                length = fileLength;

                is = connection.getInputStream();
                input = new BufferedInputStream(is);
                CustomLog.writeCustomLog("OnFileDownloadListener, bookappdir --> " + bookApp);
                // An empty file is written from the start; anything else is appended to,
                // continuing where the previous attempt stopped.
                if (outputfile.length() == 0){
                    output = new FileOutputStream(outputfile);
                }else{
                    output = new FileOutputStream(outputfile, true);
                }

                Utils.Logv("Check","Check -- 10 ");

                byte data[] = new byte[50*1024];
                // Marks the file as in progress (status 1) and records its path before any byte is
                // written, so the listener can see a partial download.
                this.downFileListener.getCurrentFileObject().setDownloadStatus(1);
                this.downFileListener.getCurrentFileObject().setZipFilePath(pref.getString(key + "finalPath", ""));
                this.downFileListener.updateFileData();
                // Counting starts at the bytes already on disk so the percentage covers the whole
                // file.
                downloaded = (int) outputfile.length();
                int progressCount = 0;
                int read;
                while ((read = input.read(data)) != -1) {
                    if(this.downFileListener.getIsDownloadCancelled()){
                        connection.disconnect();
                    }else {
                        // Losing the network mid-download throws into the catch, giving code -2
                        // while the partial file and its preference entries stay for a resume.
                        if (Utils.checkNetworkStatus(context)) {
                            downloaded += read;
                            // Percent of the stored full length, published before the chunk is
                            // written: 600 of 1000 gives 60. If the server resends all 1000 bytes
                            // onto 400 already on disk, the count passes 1000 and the loop stops
                            // on a value above 100.
                            progressCount = (int) ((double) downloaded * 100.0D / (double) pref.getInt(key + "totalLength", 0));
                            publishProgress(new Integer[]{progressCount});
                            output.write(data, 0, read);
                            if (progressCount > 100) {
                                break;
                            }
                        } else {
                            throw new Exception("Network state changed");
                        }
                    }
                }

                // Hashes the whole file on disk, earlier bytes included, as a hex string that the
                // check below compares with fileHash ignoring case.
                md5String = new String(Hex.encodeHex(Utils.getMD5Hash(outputfile.getAbsolutePath())));

                Utils.Logv("MD5", "MD5 " + md5String);
                Utils.Logv("MD5", "fileHash " + fileHash);

                output.flush();
                output.close();
                input.close();
                is.close();

                // A file that grew past the stored length is deleted, so the existence check below
                // reports -1 and the next attempt starts from zero.
                if(progressCount > 100){
                    outputfile.delete();
                }
            }else{
                // Without a content length the partial file is dropped and reported as corrupt.
                outputfile.delete();
                publishProgress(new Integer[] { -1 });
            }

            if (outputfile.exists()){
                // Only a file exactly as long as the stored total is hash-checked; a shorter one
                // reports -2 and keeps its file and entries for a resume.
                if ((int) outputfile.length() == pref.getInt(key + "totalLength", 0)){

                    // On a match the file is marked done (status 3) and its path handed to the
                    // listener; on a mismatch it is deleted and reported as -1. Either way the
                    // entries are cleared below, so a retry starts from byte zero.
                    if (md5String.equalsIgnoreCase(fileHash)) {
                        this.downFileListener.getCurrentFileObject().setDownloadStatus(3);
                        this.downFileListener.updateFileData();
                        Utils.Logv("DownloadFile", "" + isSample);
                        Utils.Logv("DownloadFile", key);
                        this.downFileListener.onFileDownload(pref.getString(key + "finalPath", ""), true, this.downFileListener.getIsActivityActive(), isSample);
                    }else {
                        outputfile.delete();
                        publishProgress(new Integer[] { -1 });
                    }
                    editor.remove(key + "totalLength");
                    editor.remove(key + "finalPath");
                    editor.commit();
                }else{
                    publishProgress(new Integer[] { -2 });
                }
            }else{
                publishProgress(new Integer[] { -1 });
            }
        } catch (Exception exception)
        {
            // Any failure, including a lost network or a timeout, is reported as -2 without
            // deleting the partial file.
            Utils.Logv("Check", "Check -- 11 " + exception.getMessage());
            exception.printStackTrace();
            publishProgress(new Integer[] { -2 });
        } finally {
            // Releases the streams and the connection when an exception skipped the closes above.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return null;
    }

    private void showToast(){
        Toast.makeText(context, "Please Check network connectivity", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Utils.Logd("ANDRO_ASYNC", "ANDRO_ASYNC progress:" + progress[0]);
        if(progress[0] == -1) {
            this.downFileListener.onFileDownload(null, false, this.downFileListener.getIsActivityActive(), isSample);
            Toast.makeText(context, "Download corrupted, please try again", Toast.LENGTH_SHORT).show();
        } else if (progress[0] == -2) { // Progress -2 signals a failed connection
            this.downFileListener.onFileDownload(null, false, this.downFileListener.getIsActivityActive(), isSample);
            Toast.makeText(context, "connection failed, please try again", Toast.LENGTH_SHORT).show();
        } else if (progress[0] > 100) {
            Toast.makeText(context, "Could not resume, please try again", Toast.LENGTH_SHORT).show();
        }else{
            if(progress[0] >= 0) {
                this.mNotificationHelper.progressUpdate(progress[0]);
            }
            this.downFileListener.updateProgress(progress[0]);
        }
    }

    /**
     * Runs only for a task that was not cancelled, so a cancelled download leaves its notification
     * as it was; the result string is always null.
     */
    @Override
    protected void onPostExecute(String s) {
        this.cancel(true);
        this.mNotificationHelper.completed();
    }
}
