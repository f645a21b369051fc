package mobile.visuals.cosmic.pulsatort.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobile.visuals.cosmic.pulsatort.R;

/**
 * Funk and jazz tab with channels 9, 11 and 12. Each label is the statistics message sent when its
 * button is tapped.
 */
public class FunkFragment extends RadioFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first, because it sets editor and statisticsHandler, which addButton captures.
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.funk, container, false);

        addButton(v, editor, R.id.imageButtonf1, 9, statisticsHandler, "Funk");
        addButton(v, editor, R.id.imageButtonf2, 11, statisticsHandler, "Smooth jazz");
        addButton(v, editor, R.id.imageButtonf3, 12, statisticsHandler, "Soul");

        return v;
    }
}
