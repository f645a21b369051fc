/*
 * Builds the eighties tab of the radio screen. The shared RadioFragment setup runs first, then
 * three buttons are bound, each to a channel number and a statistics label.
 */
package mobile.visuals.cosmic.pulsatort.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobile.visuals.cosmic.pulsatort.R;

public class EightiesFragment extends RadioFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before addButton, which captures editor and statisticsHandler as they are when
        // it is called.
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.eighties, container, false);

        addButton(v, editor, R.id.imageButton8013, 1, statisticsHandler, "Italo");
        addButton(v, editor, R.id.imageButton8012, 44, statisticsHandler, "New wave");
        addButton(v, editor, R.id.imageButton8014, 2, statisticsHandler, "Eurodance 90s");

        return v;
    }
}
