/*
 * Runs the app's music playback as a service: onStartCommand sets up the shared ExoPlayer through
 * ExoPlayerHandler, and activities reach the running service through the static instance to pause,
 * resume, stop or release it. When RadioFragmentActivity.radioBackground is set, the service runs
 * in the foreground with a notification showing the current song. That notification is rebuilt
 * under the same ID each time the song info changes. UpdateSongInfo and SetTextViews feed one
 * title and artist into both on-screen TextViews and the notification. The static activityChanging
 * flag lets an activity switch swallow one pause or resume request.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;
import mobile.visuals.cosmic.pulsatort.audio.MusicHandlerRadio;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;

public class MyService extends Service {

    private static final String TAG = "MyService";
    /**
     * Set at the end of onCreate; activities call it directly, so the service must exist before
     * they pause or resume playback.
     */
    public static MyService instance = null;
    private final String CHANNEL_ID = "hypnotic_channel_01";
    /**
     * Shared by startForeground and every later notify call, so each update replaces the
     * foreground notification instead of adding another.
     */
    private final int notificationID = 49313;
    private TextView titleView = null; //song title (from tags)
    private TextView artistView = null; //song artist (from tags)
    /**
     * Display strings with their label prefixes; the views show these as they are, even when
     * empty.
     */
    private String currentArtist = "";
    private String currentTitle = "";
    /**
     * Notification copies; setInfoForNotification fills them with placeholder strings when they
     * are empty.
     */
    private String currentTitleNotif;
    private String currentArtistNotif;
    /**
     * One-shot flag: when true, the next PauseExoplayer or ResumeExoplayer skips the player and
     * resets it to false; onStartCommand also clears it.
     */
    public static boolean activityChanging = false;


    //create intent for notification click:
    private PendingIntent createIntent() {

        // The stack holds MainMenuActivity's declared parents, then MainMenuActivity, then
        // RadioFragmentActivity, so Back from the radio screen opened by the notification leads to
        // the main menu.
        Intent mainMenuIntent = new Intent(this, MainMenuActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent
        taskStackBuilder.addParentStack(MainMenuActivity.class);
        // Adds the Intent that starts the Activity to the top of  the stack
        taskStackBuilder.addNextIntent(mainMenuIntent);

        Intent radiofragmentActivityIntent = new Intent(this, RadioFragmentActivity.class); //forward to radio activity
        taskStackBuilder.addNextIntent(radiofragmentActivityIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its extras,
        // each time the notification is rebuilt; FLAG_IMMUTABLE is required from Android 12. The
        // stack opens RadioFragmentActivity above MainMenuActivity.
        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); //will create pendingintent with parent stack

    }


    /**
     * The notification is posted and the foreground entered only in background-radio mode;
     * creating a channel whose ID already exists just updates its name and description.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        if (RadioFragmentActivity.radioBackground) {

            // Fills placeholder text first, because no song info may exist yet when the service
            // starts.
            setInfoForNotification();
            PendingIntent pendingIntent = createIntent();
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(currentTitleNotif)
                            .setContentText(currentArtistNotif)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(currentArtistNotif))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);

            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            mChannel.setDescription(description);
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
            // VISIBILITY_PRIVATE hides the song text on a secure lock screen.
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

            startForeground(notificationID, mBuilder.build()); //start notification
        }

        Log.i(TAG, "MyService onCreate");
		// Assigned last, so callers see the instance only after the foreground setup above.
		instance = this;
    }



    /**
     * Binding isn't supported; the service is used as a started service and through the static
     * instance.
     */
    @Override
    public IBinder onBind(Intent intent) {

        Log.i(TAG, "Service onBind");
        return null;
    }


    /**
     * Each start command re-runs player initialization and clears activityChanging; a sticky
     * restart arrives with a null intent, which this method never reads.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

    	Log.i(TAG, "Service onStartCommand");
    	InitializeExoplayer();
    	activityChanging = false;
		return START_STICKY; //will try to restart the service if it is forced to terminate
    }


    private void InitializeExoplayer() {

        Log.i(TAG, "Service Initialize exoplayer..");
        ExoPlayerHandler.GetExoplayerhandler().initializeExoPlayer();
    }

    public void PauseExoplayer() {
        //public because of method call from another class

        Log.i(TAG, "Service Pause exoplayer.." +activityChanging);
        // A pending activity switch consumes this call: the player isn't paused and the flag is
        // cleared, so only one call is skipped. Example: Back in PlayListActivity sets the flag,
        // its onPause calls here, the player keeps playing and the flag returns to false.
        if (!activityChanging) {
            ExoPlayerHandler.GetExoplayerhandler().PauseExoplayer();
        } else {
            activityChanging = false;
        }
    }


    public void ResumeExoplayer() {
        //public because of method call from another class

        Log.i(TAG, "Service Resume exoplayer.." +activityChanging);
        // Same one-shot rule as PauseExoplayer: a set flag is cleared instead of resuming.
        if (!activityChanging) {
            ExoPlayerHandler.GetExoplayerhandler().ResumeExoplayer();
        } else {
            activityChanging = false;
        }
    }


    public void StopExoplayer() {
        //public because of method call from another class

        Log.i(TAG, "Service Stop exoplayer..");
        ExoPlayerHandler.GetExoplayerhandler().StopExoplayer();
    }


    public void ReleaseExoplayer() {
        //public because of method call from another class

        Log.i(TAG, "Service Release exoplayer..");
        ExoPlayerHandler.GetExoplayerhandler().ReleaseExoplayer();
    }


    public void StopMyService() {

        // Leaves the foreground only under radioBackground, matching onCreate, which entered it
        // under the same flag; true also removes the notification.
        if (RadioFragmentActivity.radioBackground) {
            stopForeground(true); //stop notification  
        }
        stopSelf(); //stop the service itself   
    }


    /**
     * Both views must be non-null because they are used at once, and
     * MainMenuActivity.g_BaseActivity must be set because it supplies the context for the font.
     * The stored song text is applied right away.
     */
    public void SetTextViews(TextView titleView, TextView artistView) {

        this.titleView = titleView;
        this.artistView = artistView;

        this.titleView.setTypeface(ResourcesCompat.getFont(MainMenuActivity.g_BaseActivity.getContext(),R.font.carter_one));
        this.artistView.setTypeface(ResourcesCompat.getFont(MainMenuActivity.g_BaseActivity.getContext(),R.font.carter_one));

        SetTextToViews();
    }


    /**
     * Both arguments must be non-null. Non-empty values get a label prefix from resources; empty
     * ones stay empty for the views, and setInfoForNotification gives the notification copies
     * placeholders. Example: title "" and artist "X" give currentTitle "" and currentArtist as the
     * hhh2 text followed by "X".
     */
    public void UpdateSongInfo(String title, String artist) {

        if (!title.isEmpty()) {

            currentTitle = getResources().getString(R.string.hhh1) + title;
        } else {
            currentTitle = title;
        }

        if (!artist.isEmpty()) {

            currentArtist = getResources().getString(R.string.hhh2) + artist;
        } else {
            currentArtist = artist;
        }

        currentTitleNotif = currentTitle;
        currentArtistNotif = currentArtist;

        SetTextToViews();
    }


    /**
     * Pushes the current text to whichever views are attached, then in background-radio mode
     * reposts the notification under notificationID so it replaces the earlier one.
     */
    private void SetTextToViews() {

        if (titleView != null) {
            if (currentTitle != null) {
                titleView.setText(currentTitle);
            }
        }
        if (artistView != null) {
            if (currentArtist != null) {
                artistView.setText(currentArtist);
            }
        }

        setInfoForNotification();
        if (RadioFragmentActivity.radioBackground) {

            PendingIntent pendingIntent = createIntent();
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(currentTitleNotif)
                    .setContentText(currentArtistNotif)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(currentArtistNotif))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            if (notification != null) {
                notificationManager.notify(notificationID, notification);
            }
        }
    }


    /**
     * Null or empty notification strings become placeholders, and
     * MusicHandlerRadio.audiofocus_loss picks which pair is used. Non-empty values are kept, so a
     * real song title is never overwritten here.
     */
    private void setInfoForNotification() {

        if (currentTitleNotif == null) {
            currentTitleNotif = "";
        }
        if (currentArtistNotif == null) {
            currentArtistNotif = "";
        }
        if (!MusicHandlerRadio.audiofocus_loss) {

            if (currentTitleNotif.length() < 1) {
                currentTitleNotif = getResources().getString(R.string.yy1);
            }
            if (currentArtistNotif.length() < 1) {
                currentArtistNotif = getResources().getString(R.string.yy2);
            }

        } else {

            if (currentTitleNotif.length() < 1) {
                currentTitleNotif = getResources().getString(R.string.yy3);
            }
            if (currentArtistNotif.length() < 1) {
                currentArtistNotif = getResources().getString(R.string.yy4);
            }
        }
    }


    @Override
    public void onDestroy() {

        Log.i(TAG, "Service onDestroy");
        super.onDestroy();
    }


    /**
     * When the app is swiped away, this releases the player; in background mode it also drops
     * audio focus and the notification, and then it stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "Service onTaskRemoved/ Exoplayer release");

        ExoPlayerHandler.GetExoplayerhandler().ReleaseExoplayer();

        if (RadioFragmentActivity.radioBackground) {

            if (MainMenuActivity.musicHandlerRadio!=null) {
                MainMenuActivity.musicHandlerRadio.closeFocus();
            }
            stopForeground(true); //stop notification
        }

        stopSelf(); //stop the service itself
    }

}
