/*
 * Shows the shared song list and, on a tap, sets the tapped position as its result and finishes.
 * Like the settings screen, it pauses the shared ExoPlayer through MyService in onPause and
 * resumes it in onResume, using MusicHandlerRadio.state so that it resumes only what it paused.
 * While open it registers itself as MainMenuActivity.g_BaseActivity, the context other code takes
 * from there.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.audio.ExoPlayerHandler;
import mobile.visuals.cosmic.pulsatort.audio.MusicHandlerRadio;
import mobile.visuals.cosmic.pulsatort.radio.RadioFragmentActivity;

/**
 * Lists the songs found on the device, and returns the chosen index to VisualizerActivity.
 */
public class PlayListActivity extends ListActivity implements IBaseActivity {

    //displays list of currently playing music.

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Other code takes its Context from g_BaseActivity, for example MyService.SetTextViews for
        // fonts, so this screen becomes that context while open.
        MainMenuActivity.g_BaseActivity = this;
        SettingsHandlerC.currentActivity = 7;

        setContentView(R.layout.playlist);

        //create simple adapter from saved songs list.
        ArrayList<HashMap<String, String>> songsListData = new ArrayList<HashMap<String, String>>();

        // Copies the shared list, so the adapter's rows follow songsList's order at creation time;
        // with no radio handler or no list the screen stays empty.
        if (MainMenuActivity.musicHandlerRadio != null) {
            if (MusicHandlerRadio.songsList != null) {
                songsListData.addAll(MusicHandlerRadio.songsList);
            }
        }

        // Each map's songTitle and songArtist values fill the matching TextViews of playlist_item.
        SimpleAdapter listAdapter = new SimpleAdapter(this, songsListData, R.layout.playlist_item, new String[]{"songTitle", "songArtist"}, new int[]{R.id.songTitle, R.id.songArtist});

        setListAdapter(listAdapter); //setting the adapter with lists' info to listview

        ListView listview = getListView();

        //add a click listener to play list
        listview.setOnItemClickListener((AdapterView<?> parent, final View view, int position, long id) -> {
            //selected song index

            //passing selected song as an intent back to visualizeractivity:
            Intent rData = new Intent(this, VisualizerActivity.class);
            rData.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The list position is the index into MusicHandlerRadio.songsList, because the copy
            // keeps its order.
            rData.putExtra("songIndex", position);

            // return the chosen song to the calling activity:
            setResult(999, rData);
            // Set before finish(), so both flags are already in place when the previous screen
            // resumes.
            VisualizerActivity.pressedPause = false;
            VisualizerActivity.newFile = true; // new song
            finish();
        });
    }


    /**
     * Resumes the shared player only when it is PAUSED and VisualizerActivity.pressedPause is not
     * set; if the state is not PAUSED, it just clears a pending activityChanging flag.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!RadioFragmentActivity.radioBackground) {

            if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {

                if (!VisualizerActivity.pressedPause) {

                    if (MusicHandlerRadio.state == MusicHandlerRadio.PAUSED) {

                        try {
                            MyService.instance.ResumeExoplayer(); //will resume exoplayer
                            MusicHandlerRadio.state = MusicHandlerRadio.STARTED;

                        } catch (IllegalStateException e) {
                            MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                        }
                    } else {

                        MyService.activityChanging = false;
                        //when activity is resumed, activityChanging must be false.
                    }
                }
            }
        }
    }


    /**
     * Pauses a STARTED player and records PAUSED. Unlike the settings screen there is no Back
     * check here, so on Back only activityChanging keeps the player running.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //=========pause exoplayer:==============

        if (!RadioFragmentActivity.radioBackground) {

            if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {

                if (!VisualizerActivity.pressedPause && MusicHandlerRadio.state == MusicHandlerRadio.STARTED) {

                    try {
                        MyService.instance.PauseExoplayer(); //will pause exoplayer
                        MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;

                    } catch (IllegalStateException e) {
                        MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                    }
                }
            }
        }
    }


   @Override
    public void onBackPressed() {
        // Set before super.onBackPressed(), so MyService swallows the pause call from the
        // following onPause and the music carries on into the previous screen.
        MyService.activityChanging = true;
        super.onBackPressed();
    }

    /**
     * IBaseActivity hook that returns this activity as the context handed out through
     * g_BaseActivity.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
