/*
 * Shows one ongoing download notification for a title and keeps the static mapProgress table of
 * per-title percentages, which UnZip also writes. createNotification must be called first, because
 * it stores the title, the NotificationManager and the builder that progressUpdate and completed
 * reuse. progressUpdate rewrites the builder text on every call but re-posts it only at multiples
 * of 20. completed drops the title's entry and cancels the notification.
 */
package net.dravafen.papertrell.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;

public class NotificationHelper {

    /**
     * Maps a title ID to its last reported percent. It is static, so every helper and UnZip share
     * it; entries are added when a download or extraction starts and removed when it ends.
     */
    public static final Map<String, Integer> mapProgress = new HashMap<>();
    private String bookID;
    private TitleObject downloadingFileObj;
    private NotificationCompat.Builder mBuilder;
    private PendingIntent mContentIntent;
    private CharSequence mContentTitle;

    private int NOTIFICATION_ID = 1;//unique id set to a notification,needed for updating the progress on the tray
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private android.content.Context mContext;

    public NotificationHelper(Context context) {
        this.mContext = context;
        // Picks an id from 0 to 100 inclusive: Math.random() of 0.537 gives round(53.7) = 54.
        // Separate helpers usually post under separate ids, and helpers that share an id replace
        // each other's tray entry.
        NOTIFICATION_ID = (int) Math.round(Math.random()*100);
        // Runs here so the channel exists before createNotification posts to it.
        createNotificationChannel(context);
    }

    /**
     * Creates the channel (PapyrusConst.MISCELLANEOUS_CHANNEL_ID) the download and install
     * notifications are posted to: from API 26 on, the tray shows nothing posted to a channel
     * that does not exist. Creating it again changes nothing.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PapyrusConst.MISCELLANEOUS_CHANNEL_ID,
                    context.getResources().getString(R.string.bs_util_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public void createNotification(TitleObject fileObj) {
        this.downloadingFileObj = fileObj;
        int id = downloadingFileObj.getId();
        String fileName = downloadingFileObj.getTitleName();
        bookID=downloadingFileObj.getTitleID();
        // Registers the title at 0% before anything is shown, so readers of mapProgress see the
        // download as started.
        mapProgress.put(bookID, 0);

        mNotificationManager =
                (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        downloadingFileObj.setProgress(0);

        String tickerText = mContext.getResources().getString(R.string.bs_util_downloading);
        long when = System.currentTimeMillis(); // notification time

        mNotification = new Notification(android.R.drawable.stat_sys_download, tickerText, when);
        mContentTitle = mContext.getResources().getString(R.string.bs_util_downloading) + " " + fileName;
        String progress = mContext.getResources().getString(R.string.bs_util_zero_percent_complete);
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(this.mContext, mContext.getClass());
        notificationIntent.putExtra("source", "Notification");
        notificationIntent.putExtra("SelectedFileId", id);
        // A PendingIntent is made only below API 14; on newer versions mContentIntent stays null
        // and the notification gets no tap action.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mContentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
        }
        mNotification.flags |= NotificationCompat.FLAG_ONGOING_EVENT;
        //TODO:Notification successfully created with text . but progressbar is not implemented here
        mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(mContentTitle)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(mContentIntent)
                .setContentText(progress)
                .setChannelId(PapyrusConst.MISCELLANEOUS_CHANNEL_ID)
                ;

        // progressUpdate reposts under the same NOTIFICATION_ID, so the tray entry is replaced
        // rather than duplicated.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public void progressUpdate(int percentageComplete) {
        // The shared map gets every value, including those never posted to the tray.
        mapProgress.put(bookID, percentageComplete);
        String progress = percentageComplete + mContext.getResources().getString(R.string.bs_util_percent_complete);

        mBuilder.setContentText(progress);
        // Only multiples of 20 are posted: 37 changes the builder text but nothing shows until 40
        // is posted. A run of values that skips every multiple of 20 never reaches the tray.
        if (percentageComplete % 20 == 0) {

            // Send the event notification
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

        downloadingFileObj.setProgress(percentageComplete);
        //todo send the progress update event to the Application;
    }

    public void completed() {
        mapProgress.remove(bookID);
            mNotificationManager.cancel(NOTIFICATION_ID);

    }

    /**
     * Fetches the manager itself, so it also works on a helper whose createNotification never ran.
     * cancelAll removes every notification this app posted, UnZip's included.
     */
    public void clearAllNotifications() {
        mNotificationManager =
                (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancelAll();
    }

}
