/*
 * Builds the trance radio tab. It inflates its layout and ties three image buttons to channels 6,
 * 7 and 8, each with the label logged as a statistics message on a tap.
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
 * Trance tab with channels 6, 7 and 8. Each label is the statistics message sent when its
 * button is tapped.
 */
public class TranceFragment extends RadioFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.trance, container, false);

        // Each call pairs a button id with a channel number and a label, and the id must name a
        // button in R.layout.trance, the view passed as the first argument.
        addButton(v, editor, R.id.imageButtont1, 6, statisticsHandler, "Uplifting trance");
        addButton(v, editor, R.id.imageButtont2, 7, statisticsHandler, "Progressive");
        addButton(v, editor, R.id.imageButtont3, 8, statisticsHandler, "Psytrance");

        return v;
    }
}
