/*
 * Builds the ambient tab of the radio screen. The shared RadioFragment setup runs first, then the
 * layout is inflated and three buttons are bound, each to a channel number and a statistics label.
 */
package mobile.visuals.cosmic.pulsatort.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobile.visuals.cosmic.pulsatort.R;

public class AmbientFragment extends RadioFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before addButton, which captures editor and statisticsHandler as they are when
        // it is called.
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.ambient, container, false);

        addButton(v, editor, R.id.imageButton13, 18, statisticsHandler, "Ambient Fantasy");
        addButton(v, editor, R.id.imageButton12, 5, statisticsHandler, "Ambient lounge");
        addButton(v, editor, R.id.imageButton14, 25, statisticsHandler, "Nature channel");

        return v;
    }
}
