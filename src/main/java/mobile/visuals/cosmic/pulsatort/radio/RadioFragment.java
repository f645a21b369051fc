/*
 * Base class for the genre tabs. onCreateView prepares a preferences editor, a SettingsHandlerC
 * and a StatisticsHandler, which subclasses pass to addButton after inflating their own layout.
 * Clicking a bound button runs startRadio, then logs the button's statistics label. startRadio
 * marks the radio as chosen, switches the settings to that channel, sets the shared fab to pause
 * and persists the choice.
 */
package mobile.visuals.cosmic.pulsatort.radio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mobile.visuals.cosmic.pulsatort.R;
import mobile.visuals.cosmic.pulsatort.animation.SettingsHandlerC;
import mobile.visuals.cosmic.pulsatort.utilities.StatisticsHandler;

public class RadioFragment extends Fragment {
    protected View v;

    protected SettingsHandlerC settingshandler;
    protected FloatingActionButton fab;
    protected SharedPreferences.Editor editor;
    protected StatisticsHandler statisticsHandler;

    public RadioFragment() {

    }

    /**
     * TabPagerAdapter calls this when it creates the fragment. The fab may stay null, which
     * startRadio checks.
     */
    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        settingshandler = new SettingsHandlerC(activity, true);

        statisticsHandler = new StatisticsHandler(activity);
        // Returns v unchanged, so subclasses inflate and return their own view after calling this.
        return v;
    }

    protected void addButton(View v, final SharedPreferences.Editor editor, int buttonID, final int channelID, final StatisticsHandler statisticsHandler, final String statisticsMessage) {
        ImageButton button = v.findViewById(buttonID);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startRadio(editor, channelID);
                statisticsHandler.statistics(statisticsMessage);
            }
        });
    }

    protected void startRadio(SharedPreferences.Editor editor, int channel) {
        // The static flag lets the activity's fab treat the radio as chosen.
        RadioFragmentActivity.radioChosen = true;

        editor.putBoolean("radio_chosen_in_the_hood", true);
        editor.apply();

        settingshandler.setchannel(channel);
        if(fab!=null)
            fab.setImageResource(R.drawable.img_btn_pause);

        // The static channel is read after setchannel, so the stored value is whatever setchannel
        // left there.
        editor.putInt("channelint", SettingsHandlerC.channel);
        editor.apply();
    }
}
