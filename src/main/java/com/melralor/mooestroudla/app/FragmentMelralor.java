package com.melralor.mooestroudla.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.utils.MelralorDate;

import java.util.Date;
import java.util.List;

/**
 * @brief Clase melralor que representa un Fragment
 *
 * Esta clase es una extension de Fragment la cual es usada en los fragments de la app.
 *
 */
public abstract class FragmentMelralor extends Fragment {
    protected String screenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * <p>
     * Actualiza el texto con el formato para la ultima actualización en los subtitulos de la action bar
     *
     * @param date  fecha de la ultima actualización
     * @param actionBar ActionBar de la actividad
     */
    public static void updateLastUpdate(Date date, ActionBar actionBar) {
        // A null date or action bar does nothing.
        if (date != null && actionBar != null) {
            String lastUpdate = Constants.CONTEXT.getString(R.string.never);
            // The epoch date means "never updated" and shows the R.string.never text instead of a
            // relative time.
            if (!date.equals(new Date(0))) {
                lastUpdate = MelralorDate.getTimeAgo(date.getTime());
            }

            actionBar.setSubtitle(Constants.CONTEXT.getText(R.string.last_update) + " " + lastUpdate);
        }
    }
    /**
     * <p>
     * Actualiza el texto con el formato para la ultima actualización en los subtitulos de la action bar
     *
     * @param date  fecha de la ultima actualización
     * @param activity Actividad donde está el actionbar
     */
    public static void updateLastUpdate(Date date, FragmentActivityMelralor activity) {
        if (date != null && activity != null) {
            String lastUpdate = activity.getString(R.string.never);
            if (!date.equals(new Date(0))) {
                lastUpdate = MelralorDate.getTimeAgo(date.getTime());
            }

            activity.setSubtitle(activity.getText(R.string.last_update) + " " + lastUpdate);
        }
    }

    /**
     * <p>
     * Determina la visibilidad de la vista del "empty list" dependiendo de las listas
     *
     * @param txtEmptyList vista del "empty list"
     * @param list cantidad de elementos de la lista
     */
    public static void setVisibilityEmptyList(TextView txtEmptyList, int list) {
        if (txtEmptyList == null) {
            return;
        }
        // Visible by default; hidden only for a positive count, so zero or negative shows the
        // empty view.
        txtEmptyList.setVisibility(View.VISIBLE);
        if (list > 0) {
            txtEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * <p>
     * Determina la visibilidad de la vista del "empty list" dependiendo de las listas
     *
     * @param txtEmptyList vista del "empty list"
     * @param items Lista de objetos
     * @param lista ArrayAdapter al que se añaden los objetos
     */
    public static void setVisibilityEmptyList(TextView txtEmptyList, List<?> items, ArrayAdapter lista) {
        if (txtEmptyList == null || lista == null || items == null) {
            return;
        }
        txtEmptyList.setVisibility(View.VISIBLE);
        lista.clear();
        if (items.size() > 0) {
            txtEmptyList.setVisibility(View.GONE);
            for (Object item : items) {
                lista.add(item);
            }
        }
    }

    @Override
    public void onStart() {
        // A null screenName is ignored inside sendTracker.
        MelralorApp.getInstance().sendTracker(getActivity(), screenName);
        super.onStart();
    }
}
