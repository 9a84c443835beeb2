/*
 * Static helpers that screens use to style views and to look up resources by name at run time
 * rather than by generated id. Colors merge per-key model defaults with an optional override map,
 * and strings follow the app locale when MelralorApp has one. Help texts are found by matching a
 * role in module configuration and then reading strings whose names are built from the module and
 * role.
 */
package com.melralor.mooestroudla.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melralor.mooestroudla.app.MelralorApp;

import java.util.HashMap;

import org.json.JSONArray;

public class StyleMelralor {

    private static final String TAG = StyleMelralor.class.getSimpleName();

    public static View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Halves opacity while pressed and restores it on release; returning false leaves
                // the event to the view, so clicks still work.
                v.setAlpha(1F / 2);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1F);
            }
            return false;
        }
    };

    public static int getImage(@NonNull Context context, @NonNull String image) {
        try {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when no drawable has that name; -1 comes back only when the
            // lookup throws.
            return resources.getIdentifier(image,
                    "drawable", context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, "Cannot get the image " + image + " from resources. Error: " + e.getMessage());
            return -1;
        }
    }

    public static SwipeRefreshLayout createSwipeRefresh(@NonNull View view, int id, SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(id);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        // The spinner's end position is 24dp converted to pixels for this screen, for example 48
        // px at density 2.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, view.getResources().getDisplayMetrics()));
        return swipeRefreshLayout;
    }

    public static int[] getColors(String key, String[] list, HashMap<String, String> mapColors) {
        int[] ret = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            // Every slot first gets the model's custom color for key and that name; entries in
            // mapColors then override by name.
            ret[i] = ModulesModel.getInstance().getCustomColor(key, list[i]);
        }

        // A null mapColors throws at containsKey and is caught, keeping the model colors; a bad
        // color string also stops the loop there, leaving later entries at their model values.
        // With list {"bg","text"} and map {"text":"#FF0000"}, bg keeps its model color and text
        // becomes 0xFFFF0000.
        try {
            for (int i = 0; i < list.length; i++) {
                //set new colors
                if (mapColors.containsKey(list[i])) {
                    ret[i] = Color.parseColor(mapColors.get(list[i]));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Colors map is null, returning colors from model");
        }

        return ret;
    }

    public static String getStringFromResource(@NonNull Context context, String layoutName) {
        Configuration conf = context.getResources().getConfiguration();
        Resources resources;
        if (MelralorApp.getAppLocale() != null) {
            // With an app locale set, strings are read through a Resources object built from the
            // assets with that locale, so they come in the app's language rather than the
            // device's.
            conf.locale = MelralorApp.getAppLocale();
            DisplayMetrics metrics = new DisplayMetrics();
            resources = new Resources(context.getAssets(), metrics, conf);
        } else {
            resources = context.getResources();
        }
        // The id is looked up through the context's resources but read through the chosen ones; an
        // unknown name gives id 0, and getString then throws Resources.NotFoundException.
        int stringId = context.getResources().getIdentifier(layoutName,
                "string", context.getPackageName());
        return resources.getString(stringId);
    }

    public static HashMap<String, String> getHelpFromResource(Context context, String moduleName, String module, String role) {
        HashMap<String, String> map = new HashMap<>();
        JSONArray rolesArray = ModulesModel.getInstance().getJSONArrayConfig(moduleName, "roles");
        StringBuilder layoutName = new StringBuilder(module);
        // For module "news" and role "admin", the names looked up are news_help_admin_title and
        // news_help_admin_detail.
        layoutName.append("_").append("help").append("_").append(role).append("_");
        for (int i = 0; i < rolesArray.length(); i++) {
            try {
                // The first roles entry whose role matches fills the map and returns it; an entry
                // that throws is logged and skipped, and with no match the map comes back empty.
                if (rolesArray.getJSONObject(i).getString("role").equals(role)) {
                    String title = getStringFromResource(context, layoutName.toString() + "title");
                    String detail = getStringFromResource(context, layoutName.toString() + "detail");
                    String icon = rolesArray.getJSONObject(i).getString("help_icon");
                    map.put("title", title);
                    map.put("detail", detail);
                    map.put("icon", icon);
                    return map;
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot get the help resources for " + moduleName + " and profile " + role + e.getMessage());
            }
        }

        return map;
    }
}
