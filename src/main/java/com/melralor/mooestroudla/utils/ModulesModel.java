/*
 * Keeps per-module configuration as JSON text, keyed by module name, in a process-wide singleton
 * that is saved to and restored from a private file with Java serialization. Entries are added
 * from asset files with setConfigModule and written back only when persistData is called. Each
 * getter reparses the stored text on every call. On failure it falls back to the "app" entry's
 * defaultAppearance, an empty string, white, false or an empty array rather than throwing.
 */
package com.melralor.mooestroudla.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.melralor.mooestroudla.app.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModulesModel implements Serializable {

    /**
     * Changing this makes previously saved files fail to deserialize; loadData then logs the error
     * and starts with an empty map.
     */
    private static final long serialVersionUID = 5051496702838371643L;

    private static ModulesModel sModulesModel;

    private static final String TAG = ModulesModel.class.getSimpleName();

    private static final String FILENAME = "ModulesModel.fwd";

    /**
     * Values are the JSON text of each module, and lookups parse it with new JSONObject each time.
     */
    private HashMap<String, String> modulesMap = new HashMap<>();

    private ModulesModel() {
        super();
        loadData();
    }

    /**
     * The first call builds the instance, whose constructor restores saved data. The assignment
     * here then replaces the temporary deserialized object that loadData stored in the field.
     */
    public static ModulesModel getInstance() {
        if(sModulesModel == null) {
            synchronized (ModulesModel.class) {
                sModulesModel = new ModulesModel();
            }
        }
        return sModulesModel;
    }

    private void loadData() {
        try {
            // A missing file, as on first launch, throws FileNotFoundException, which is an
            // IOException, and leaves the map empty.
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(fis);
            // Deserialization does not run this class's constructor, so reading a saved
            // ModulesModel does not call loadData again.
            sModulesModel = (ModulesModel) in.readObject();
            in.close();
            fis.close();

            // Only the map is adopted from the loaded copy; the caller keeps using this instance.
            this.modulesMap = sModulesModel.modulesMap;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ." + " Error: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing." + " Error: " + e.getMessage());
        }
    }

    public void persistData() {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out;
            try {
                out = new ObjectOutputStream(fileOutputStream);
                // Writes the shared instance, which is this object once getInstance has returned
                // it.
                out.writeObject(sModulesModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ." + " Error: " + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ." + " Error: " + e.getMessage());
        }
    }

    public void removeModel() {
        try {
            // Opening in private mode truncates the saved file, so the next load fails to read a
            // complete object and starts empty; the in-memory map is cleared as well.
            FileOutputStream outputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            (new ObjectOutputStream(outputStream)).reset();

            this.modulesMap.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ." + " Error: " + e.getMessage());
        }
    }

    public void setConfigModule(String key, String configFileName) {
        try {
            // The asset text is parsed to confirm it is valid JSON and then stored in its
            // serialized form. A parse error is logged and leaves any existing entry for the key
            // unchanged.
            JSONObject config = new JSONObject( JsonParser.loadJSONFromAsset( Constants.CONTEXT, configFileName ) );
            this.modulesMap.put( key, config.toString() );
        } catch (JSONException e) {
            Log.e(TAG, "Error loading json file." + " key: " + key + ", file: " + configFileName +". Error: " + e.getMessage());
        }
    }

    public void removeConfigModule(String key) {
        if( modulesMap != null && modulesMap.containsKey( key ) ) {
            this.modulesMap.remove( key );
        }
    }

    public int getCustomColor(String keyModule, String keyColor) {
        try {
            // A missing module, a missing key, or a color string that Color.parseColor rejects all
            // land in the catch, which retries the same color key in the "app" entry; "#FF0000",
            // for example, parses to opaque red.
            JSONObject module = new JSONObject( modulesMap.get( keyModule ) );
            JSONObject defaultAppearance = module.getJSONObject( "defaultAppearance" );
            String color = defaultAppearance.getString( keyColor );

            return Color.parseColor( color );
        } catch (Exception e) {
            Log.e(TAG, "Cannot get the key color: " + keyColor +" in "+ keyModule +" config."+" Error: " + e.getMessage());

            return getDefaultColor( keyColor );
        }
    }

    public HashMap<String, String> getAppearance(String keyModule) {
        HashMap<String, String> appearance = new HashMap<>();
        try {
            // getString returns a nested object's JSON text, which is parsed again here. An absent
            // module yields "", which fails to parse and leaves the map empty.
            JSONObject defaultAppearance = new JSONObject( getStringFromModule( keyModule, "defaultAppearance" ) );
            Iterator<String> it = defaultAppearance.keys();

            while ( it.hasNext() ) {
                String key = it.next();
                // Number and boolean values come back in their text form.
                String value = defaultAppearance.getString( key );
                appearance.put( key, value );
            }
        } catch (JSONException e) {
            Log.e( TAG, "Cannot get appearance for "+ keyModule +"." +" Error: " + e.getMessage());
        }
        return appearance;
    }

    /**
     * Any failure, including a missing "app" entry or a malformed color, falls back to white.
     */
    public int getDefaultColor(String keyColor) {
        try {
            JSONObject module = new JSONObject( modulesMap.get( "app" ) );
            JSONObject defaultAppearance = module.getJSONObject( "defaultAppearance" );

            String color = defaultAppearance.getString( keyColor );

            return Color.parseColor( color );
        } catch (Exception e) {
            Log.e(TAG, "Cannot get the key color: " + keyColor +" in default config.." + " Error: " + e.getMessage());
            return Color.WHITE;
        }
    }

    /**
     * Overloads Object.getClass() by parameter list rather than overriding it, and returns the
     * string under keyClass, or "" if it is absent.
     */
    public String getClass(String keyModule, String keyClass) {
        return getStringFromModule( keyModule, keyClass );
    }

    public String getMashupName(String keyModule, String keyMashup) {
        try {
            JSONObject module = new JSONObject( modulesMap.get( keyModule ) );
            JSONObject mashups = module.getJSONObject( "mashups" );

            // The mashups object maps keys to names, and a missing level at any point gives an
            // empty string.
            return mashups.getString( keyMashup );
        } catch (Exception e) {
            Log.e(TAG, "Cannot get the mashup name " + keyMashup + " for the module: " + keyModule +". Error: " + e.getMessage());
            return "";
        }
    }

    /**
     * Looks in the module's defaultAppearance first, then in the "app" entry's, and finally
     * returns "".
     */
    public String getHeaderBgImage(String keyModule) {
        try {
            JSONObject module = new JSONObject( modulesMap.get( keyModule ) );
            JSONObject mashups = module.getJSONObject( "defaultAppearance" );

            return mashups.getString( "header_background_image" );
        } catch (Exception e) {
            Log.e(TAG, "Cannot get the HEADER_BACKGROUND_IMAGE for: " + keyModule +". Error: " + e.getMessage());

            return getDefaultHeaderBgImage();
        }
    }

    public String getDefaultHeaderBgImage() {
        try {
            JSONObject module = new JSONObject( modulesMap.get( "app" ) );
            JSONObject mashups = module.getJSONObject( "defaultAppearance" );

            return mashups.getString( "header_background_image" );
        } catch (Exception e) {
            Log.e(TAG, "Cannot get the HEADER_BACKGROUND_IMAGE from default config.." + " Error: " + e.getMessage());

            return "";
        }
    }

    public String getStringFromModule(String keyModule, String key) {
        // The containsKey check keeps an unknown module from reaching the parser; that case and a
        // missing or unreadable key both give "".
        if( modulesMap.containsKey( keyModule ) ) {
            try {
                JSONObject module = new JSONObject( modulesMap.get( keyModule ) );
                return module.getString( key );
            } catch (JSONException e) {
                Log.e(TAG, "Cannot get the string key: " + key + " from keyModule: " + keyModule+". Error: " + e.getMessage());
            }
        }
        return "";
    }

    public String getMelralorApp() {
        try {
            JSONObject app = new JSONObject( modulesMap.get( "app" ) );
            // Reads the "app" field nested inside the "app" module entry.
            return app.getString( "app" );
        } catch (Exception e) {
            Log.e(TAG, "Cannot get the HEADER_BACKGROUND_IMAGE from default config.." + " Error: " + e.getMessage());

            return "";
        }
    }

    public boolean hasAppBadge() {
        // Starts from an empty object so that a missing or malformed "app" entry still reaches the
        // lookup below, with false passed as its fallback.
        JSONObject app = new JSONObject();
        try {
            app = new JSONObject( modulesMap.get( "app" ) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JsonParser.getBoolean( app, "app_badge", false );
    }

    public JSONArray getJSONArrayConfig(String keyModule, String key) {
        try {
            JSONObject module = new JSONObject( modulesMap.get( keyModule ) );
            // Any failure returns a new empty array, so callers get something to iterate instead
            // of null.
            return module.getJSONArray( key );
        } catch (Exception e) {
            Log.e(TAG, "Cannot get JSONArray config for keyModule: " + keyModule + ", keyConfig: "+key+"."+" Error: " + e.getMessage());

            return new JSONArray();
        }
    }
}
