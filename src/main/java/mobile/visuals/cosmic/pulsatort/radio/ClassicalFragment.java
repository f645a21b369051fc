/*
 * Builds the classical radio tab. It inflates the tab's layout and binds three image buttons to
 * channels 20, 21 and 22, each with the label that is logged when it is tapped.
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
 * Classical tab with channels 20, 21 and 22. Each label is the statistics message sent when its
 * button is tapped.
 */
public class ClassicalFragment extends RadioFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself, and attaching it here would add it twice.
        v = inflater.inflate(R.layout.classical, container, false);

        addButton(v, editor, R.id.imageButtoncl1, 20, statisticsHandler, "Symphonies");
        addButton(v, editor, R.id.imageButtoncl2, 21, statisticsHandler, "Piano");
        addButton(v, editor, R.id.imageButtoncl3, 22, statisticsHandler, "Opera");

        return v;
    }
}
