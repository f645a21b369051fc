/*
 * Inflates preferences from an xml resource named in its arguments and can replace the screen
 * title. The last xml used is kept in a static field shared by all instances, and each created
 * fragment becomes m_currentInstance. Once the preferences exist, an activity that implements
 * OnPreferenceCreated is called back.
 */
package mobile.visuals.cosmic.pulsatort.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Shows one preference xml. A nested screen comes with ARG_PREFERENCE_ROOT only and shows that
 * screen of the xml in use. The hosting activity hears of each new screen through
 * OnPreferenceCreated.
 */
public class PrefsFragment extends PreferenceFragmentCompat {
    private static final String ARG_TITLE = "title";
    private static final String ARG_XML = "xml";
    public static PrefsFragment m_currentInstance;
    private static int m_currentXml;

    public interface OnPreferenceCreated {
        void postPreferenceCreation();
    }

    public static PrefsFragment newInstance(String title, int xml) {
        PrefsFragment fragment = newInstance(xml);
        // newInstance(int) always attaches a bundle, so getArguments is not null here.
        fragment.getArguments().putString(ARG_TITLE, title);
        return fragment;
    }

    public static PrefsFragment newInstance(int xml) {
        PrefsFragment fragment = new PrefsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_XML, xml);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Without ARG_XML the previous xml is reused, inflated at rootKey.
        m_currentXml = getArguments().getInt(ARG_XML, m_currentXml);
        setPreferencesFromResource(m_currentXml, rootKey);
        if (getArguments().getString(ARG_TITLE) != null)
            getPreferenceScreen().setTitle(getArguments().getString(ARG_TITLE));
        m_currentInstance = this;
        if (getActivity() instanceof OnPreferenceCreated)
            ((OnPreferenceCreated) getActivity()).postPreferenceCreation();
    }
}
