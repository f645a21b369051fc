package mobile.visuals.cosmic.pulsatort.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobile.visuals.cosmic.pulsatort.R;

/**
 * House and techno tab with channels 0, 3 and 4. Each label is the statistics message sent when its
 * button is tapped.
 */
public class HouseFragment extends RadioFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first, because it sets editor and statisticsHandler, which addButton captures.
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.house, container, false);

        addButton(v, editor, R.id.imageButtonh1, 0, statisticsHandler, "Deep house");
        addButton(v, editor, R.id.imageButtonh2, 3, statisticsHandler, "Techno");
        addButton(v, editor, R.id.imageButtonh3, 4, statisticsHandler, "Minimal");

        return v;
    }
}
