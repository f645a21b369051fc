/*
 * Builds the country radio tab by inflating its layout and binding three image buttons to channels
 * 16, 17 and 19, each carrying the label that is logged on a tap.
 */
package mobile.visuals.cosmic.pulsatort.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobile.visuals.cosmic.pulsatort.R;

/**
 * Country tab with channels 16, 17 and 19. Each label is the statistics message sent when its
 * button is tapped.
 */
public class CountryFragment extends RadioFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base call comes first, so whatever it prepares is in place before editor and
        // statisticsHandler are passed to addButton below.
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.country, container, false);

        addButton(v, editor, R.id.imageButtonc1, 16, statisticsHandler, "Country hits");
        addButton(v, editor, R.id.imageButtonc2, 17, statisticsHandler, "Bluegrass");
        addButton(v, editor, R.id.imageButtonc3, 19, statisticsHandler, "Americana");

        return v;
    }
}
