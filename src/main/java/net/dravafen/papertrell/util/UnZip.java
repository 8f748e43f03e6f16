/*
 * Extracts a title's zip archive into a destination directory on an AsyncTask, skipping entries
 * that resolve outside it, then deletes the archive and reports through an UnZipListener. Progress
 * is published per entry as a percentage of an entry count taken beforehand. It goes to the title,
 * to the shared NotificationHelper.mapProgress and to the listener, and to an ongoing notification
 * keyed by the title's id when one was requested. unZip and unZipEPub run the same loop, but only
 * unZip updates the notification, reports failure and passes the title on completion. Call
 * setUnzipListener before either, since the task callbacks use the listener without a null check.
 */
package net.dravafen.papertrell.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class UnZip {
    /**
     * 51,200 bytes, used both as the read chunk and as the output stream's buffer size.
     */
    private static final int BUFFER = 50 * 1024;

    private UnZipListener unZipListener = null;
    private String zipPath;
    private String unzipLocation;
    private TitleObject titleObject;
    /**
     * Counts the entries published so far. Each entry is published with the count taken before its
     * own increment, so the first one reports 0.
     */
    private int filesCount = 0;
    /**
     * Divisor for the percentage, set by unZip or unZipEPub before the task starts. It is 1 when
     * the archive could not be opened for counting, which keeps the division defined.
     */
    private int totZipEntries;
    private Context mContext;
    private String bookID;
    private ProgressDialog pdLoader;
    private String fileName;

    /**
     * Holds the title's id, so every update for one title replaces the same tray entry.
     */
    private int NOTIFICATION_ID;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private PendingIntent mContentIntent;

    /**
     * When showNotification is false, mNotificationManager stays null and every notification step
     * below is skipped. dirChecker("") makes unzipLocation exist as a directory.
     */
    public UnZip(TitleObject titleObject, String destinationLocation, Context context,boolean showNotification) {
        this.titleObject = titleObject;
        this.zipPath = titleObject.getZipFilePath();
        this.unzipLocation = destinationLocation;
        this.mContext = context;
        this.bookID = this.titleObject.getTitleID();
        this.fileName = this.titleObject.getTitleName();

        if (showNotification)
        initNotification();
        dirChecker("");
    }

    /**
     * Takes the archive path directly and sets no context, file name or manager, so this form
     * always runs without a notification.
     */
    public UnZip(TitleObject titleObject, String zipFile, String destinationLocation) {
        this.titleObject = titleObject;
        this.bookID = this.titleObject.getTitleID();
        this.zipPath = zipFile;
        this.unzipLocation = destinationLocation;
        dirChecker("");
    }

    /**
     * Builds the notification but does not post it; unZip posts it after starting the task.
     */
    private void initNotification() {
        mNotificationManager =
                (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // Sets an ID for the notification, so it can be updated
        NOTIFICATION_ID = titleObject.getId();
        // On API 26 and up, the channel must exist before anything is posted to it.
        NotificationHelper.createNotificationChannel(mContext);
        long when = System.currentTimeMillis(); // notification time
        String tickerText = mContext.getResources().getString(R.string.bs_util_installing_with_dot);


        Utils.Logv("notification tickerText", "" + tickerText);
        mNotification = new Notification(android.R.drawable.ic_menu_save, tickerText, when);
        mNotification.tickerText = tickerText;

        Intent notificationIntent = new Intent();
        notificationIntent.setClass(this.mContext, mContext.getClass());
        notificationIntent.putExtra("source", "Notification");
        notificationIntent.putExtra("SelectedFileId", bookID);

        // Only below API 14 is a PendingIntent made; otherwise mContentIntent stays null and the
        // notification gets no tap action.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mContentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, PapyrusConst.MISCELLANEOUS_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_save)
                .setContentIntent(mContentIntent)
                .setOngoing(true)
                .setContentText(mContext.getResources().getString(R.string.bs_util_installing_with_space) + fileName)
                .setContentTitle(mContext.getResources().getString(R.string.bs_util_installing_with_dot));

        mNotification.flags |= NotificationCompat.FLAG_ONGOING_EVENT;
        // Replaces the flagged object above; the builder sets the ongoing flag itself.
        mNotification = builder.build();

    }

    /**
     * isSampleExists is only carried through to onUnZipComplete.
     */
    public void unZip(boolean isSampleExists) {
        if (!zipSourceExists()) {
            // If no listener is set, a missing archive ends here with no report.
            if (unZipListener != null) {
                unZipListener.onZipFileNotFound();
            }
            return;
        }
        // Opens the archive once just to count its entries, and try-with-resources closes it
        // before the task reopens it.
        try (ZipFile countZipFile = new ZipFile(zipPath)) {
            totZipEntries = countZipFile.size();
        } catch (IOException e) {
            totZipEntries = 1;
            e.printStackTrace();
        }

        // executeOnExecutor with the thread pool lets several extractions run at once; versions
        // before it only offer execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new UnZipHandler(isSampleExists).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else
            new UnZipHandler(isSampleExists).execute("");

        // This is null when no notification was requested.
        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }

    }

    /**
     * Same existence check and counting as unZip, but no notification is posted and the task
     * always goes to the thread pool.
     */
    public void unZipEPub() {
        if (!zipSourceExists()) {
            if (unZipListener != null) {
                unZipListener.onZipFileNotFound();
            }
            return;
        }
        try (ZipFile countZipFile = new ZipFile(zipPath)) {
            totZipEntries = countZipFile.size();
        } catch (IOException e) {
            totZipEntries = 1;
            e.printStackTrace();
        }
        new UnZipEPubHandler().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

    }

    private boolean zipSourceExists() {
        File f = new File(zipPath);
        Utils.Logd("f.exists() " + f.exists(), "log");
        if (!f.exists()) {
            return false;
        } else {
            return true;
        }
    }

    private void deleteZipFile() {
        File f = new File(zipPath);
        f.delete();
    }

    public void setUnzipListener(UnZipListener listener) {
        this.unZipListener = listener;
    }

    /**
     * dir is joined by plain concatenation, so unzipLocation "/books/t1/" with "OEBPS/" gives
     * "/books/t1/OEBPS/". If unzipLocation has no trailing separator, the name is glued onto its
     * last segment.
     */
    private void dirChecker(String dir) {
        File f = new File(unzipLocation + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }


    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so "../x" under "/books/t1"
     * becomes "/books/x" and fails. A separator is added to the prefix so that "/books/t10/a" is
     * not taken as inside "/books/t1". If canonicalization throws, the entry counts as outside.
     */
    private boolean isInsideUnzipLocation(File file) {
        try {
            String base = new File(unzipLocation).getCanonicalPath();
            String target = file.getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(basePrefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Entries that resolve outside unzipLocation are skipped silently. A failure while writing one
     * entry is thrown, so the extraction fails.
     */
    private void writeZipEntry(File file, ZipEntry ze, ZipFile zipFile) throws IOException {

        if (!isInsideUnzipLocation(file)) {
            Utils.Logd("Skipping zip entry outside unzip location: " + ze.getName(), "log");
            return;
        }

        // A file entry can come before any entry for its directory, so the parent is created on
        // demand.
        if (!new File(file.getParent()).exists())
            new File(file.getParent()).mkdirs();

        // A directory entry "OEBPS/img/" resolves to ".../OEBPS/img", so .nomedia, which the media
        // scanner honours, goes into ".../OEBPS". A failure to create it is only logged.
        if (ze.isDirectory()) {
            dirChecker(ze.getName());
            File noMediaFile = new File(file.getParent() + File.separator + ".nomedia");
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Writes to the same path as file, since both join unzipLocation with the entry name.
            try (BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(ze));
                 FileOutputStream fileOutputStream = new FileOutputStream(new File(
                        unzipLocation, ze.getName()));
                 BufferedOutputStream bufferOutputStream = new BufferedOutputStream(
                        fileOutputStream, BUFFER)) {
                byte data[] = new byte[BUFFER];

                int count = 0;

                // read returns up to BUFFER bytes, or -1 at the end, so only the bytes actually
                // read are written.
                while ((count = inputStream.read(data, 0, BUFFER)) != -1) {
                    bufferOutputStream.write(data, 0, count);
                }
                bufferOutputStream.flush();
                bufferOutputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        }
    }

    /**
     * Runs unZipEPub's extraction. An IO failure is logged and stops the loop, but the result is
     * still 1, so onPostExecute reports completion either way.
     */
    class UnZipEPubHandler extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            try {
                ZipFile zipFile = new ZipFile(zipPath);
                Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
                while (zipFileEntries.hasMoreElements()) {
                    ZipEntry ze = zipFileEntries.nextElement();

                    // Passes the name, the index and the entry size as strings, because the
                    // progress type is String.
                    publishProgress(ze.getName(), filesCount + "", ze.getSize() + "");

                    filesCount++;
                    File file = new File(unzipLocation, ze.getName());

                    writeZipEntry(file, ze, zipFile);
                }

                zipFile.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Computes index * 100 / total + 1. With 4 entries, indexes 0 to 3 give 1, 26, 51 and
            // 76; with 200 entries, the last index 199 gives 99 + 1 = 100.
            int percent = ((Integer.parseInt(values[1]) * 100) / totZipEntries) + 1;
            titleObject.setProgress(percent);
            NotificationHelper.mapProgress.put(bookID, percent);
            unZipListener.progressUpdate(percent);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Utils.Logd("Unzip completed ", "log");
            // Clears the progress entry and the notification, deletes the archive even if
            // extraction stopped early, and reports completion with no title.
            NotificationHelper.mapProgress.remove(bookID);
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
            FileUtils.deleteFile(new File(zipPath));

            unZipListener.onUnZipComplete(null,false);
        }
    }

    /**
     * Runs unZip's extraction and returns 1 on success, or 0 when opening, reading or writing
     * failed.
     */
    class UnZipHandler extends AsyncTask<String, String, Integer> {
        boolean isSampleExists =false;

        public UnZipHandler(boolean isSampleExists) {
            this.isSampleExists = isSampleExists;
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 1;
            try {
                // Marks the title as started at 0% from the background thread, before the first
                // entry.
                NotificationHelper.mapProgress.put(bookID, 0);

                ZipFile zipFile;
                zipFile = new ZipFile(zipPath);

                Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
                while (zipFileEntries.hasMoreElements()) {
                    ZipEntry ze = zipFileEntries.nextElement();

                    publishProgress(ze.getName(), filesCount + "", ze.getSize() + "");

                    filesCount++;
                    File file = new File(unzipLocation, ze.getName());

                    writeZipEntry(file, ze, zipFile);
                }

                zipFile.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = 0;
            } catch (IOException e) {
                e.printStackTrace();
                result = 0;
            }

            // Progress updates already queued for the main thread can re-post after this cancel,
            // and the cancel in onPostExecute runs after them.
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            int percent = ((Integer.parseInt(values[1]) * 100) / totZipEntries) + 1;
            titleObject.setProgress(percent);
            NotificationHelper.mapProgress.put(bookID, percent);
            unZipListener.progressUpdate(percent);

            if (mNotificationManager != null) {
                // Rebuilds the whole notification for each entry with the new percent, and posting
                // under NOTIFICATION_ID replaces the one unZip first showed.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, PapyrusConst.MISCELLANEOUS_CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.ic_menu_save)
                        .setContentIntent(mContentIntent)
                        .setOngoing(true)
                        .setContentText((percent) + mContext.getResources().getString(R.string.bs_util_percent_complete))
                        .setContentTitle(mContext.getResources().getString(R.string.bs_util_installing_with_dot) +fileName);
                mNotification = builder.build();
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);

                Utils.Logd("Extracting.. " + values[1] + "/" + totZipEntries + "  Size :: " + values[2] + " percentage :: " + percent, "log");
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Utils.Logd("Unzip completed ", "log");
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
            NotificationHelper.mapProgress.remove(bookID);

            // The archive is deleted whatever the result.
            FileUtils.deleteFile(new File(zipPath));
            // An archive that could not be extracted is reported as a failure, not as complete.
            if (integer == 0) {
                unZipListener.onZipFileNotFound();
                return;
            }
            // Set before the callback, so the listener receives the title with its extracted
            // location filled in.
            titleObject.setUnzipLocation(unzipLocation);

            unZipListener.onUnZipComplete(titleObject,isSampleExists);
        }
    }
}
