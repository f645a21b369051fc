/*
 * Builds the rock tab of the radio screen. The shared RadioFragment setup runs first, then four
 * buttons are bound, each to a channel number and a statistics label.
 */
package mobile.visuals.cosmic.pulsatort.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobile.visuals.cosmic.pulsatort.R;

public class RockFragment extends RadioFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before addButton, which captures editor and statisticsHandler as they are when
        // it is called.
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.rock, container, false);

        addButton(v, editor, R.id.imageButtonr1, 34, statisticsHandler, "Rock hits");
        addButton(v, editor, R.id.imageButtonr2, 23, statisticsHandler, "Heavy metal");
        addButton(v, editor, R.id.imageButtonr3, 10, statisticsHandler, "Blues");
        addButton(v, editor, R.id.imageButtonr4, 26, statisticsHandler, "Oldies");

        return v;
    }
}
