/*
 * Builds the reggae radio tab. It inflates its layout and binds three image buttons to channels
 * 13, 14 and 15, each with the text sent to statistics when tapped.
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
 * Reggae tab with channels 13, 14 and 15. Each label is the statistics message sent when its
 * button is tapped.
 */
public class ReggaeFragment extends RadioFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without being attached to container and is then returned, and the
        // three button ids used below must exist in this layout.
        v = inflater.inflate(R.layout.reggae, container, false);

        addButton(v, editor, R.id.imageButtonrg1, 13, statisticsHandler, "Roots reggae");
        addButton(v, editor, R.id.imageButtonrg2, 14, statisticsHandler, "Dub");
        addButton(v, editor, R.id.imageButtonrg3, 15, statisticsHandler, "Dancehall");

        return v;
    }
}
