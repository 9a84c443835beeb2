/*
 * Keeps, for each participant-list id, a cached list of ParticipantVO, a last-update Date and a
 * refresh flag, and stores the whole model in a private app file using Java serialization. Access
 * goes through a lazily created singleton whose constructor reloads the file's map into memory.
 * Callers set or read entries by id and call persistData to write the singleton back. Getters that
 * go through checkIfKeyExists create a default entry for an unknown id, while the refresh-flag
 * accessors expect the entry to exist already.
 */
package com.melralor.mooestroudla.participant.model;

import android.content.Context;

import com.melralor.mooestroudla.app.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParticipantModel implements Serializable {
    private static ParticipantModel sParticipantListModel;
    private static final long serialVersionUID = -6537372145602247960L;
    /**
     * Being static, it is not part of the serialized state; it names the file that openFileInput
     * and openFileOutput use in the app's private files area.
     */
    private static String FILENAME = "ParticipantList.fwd";

    //ParticipantListId to Participant List
    private HashMap<String, HashMap<String, Object>> participantList;

    private ParticipantModel() {
        loadData();
    }

    /**
     * On the first call the constructor loads the file. If loading succeeds, loadData briefly
     * points sParticipantListModel at the deserialized object, but the assignment below then
     * replaces it with the new instance, which keeps the deserialized map.
     */
    public static ParticipantModel getInstance() {
        if (sParticipantListModel == null) {
            synchronized (ParticipantModel.class) {
                sParticipantListModel = new ParticipantModel();
            }
        }
        return sParticipantListModel;
    }

    private void loadData() {
        participantList = new HashMap<String, HashMap<String, Object>>();
        try {
            // If the file is missing or unreadable, the exception is printed and the empty map
            // created just above stays in place.
            FileInputStream fis = Constants.CONTEXT.openFileInput(this.FILENAME);

            ObjectInputStream oin = new ObjectInputStream(fis);
            sParticipantListModel = (ParticipantModel) oin.readObject();
            oin.close();
            fis.close();
            participantList = sParticipantListModel.participantList;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sParticipantListModel);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void removeModel() {
        FileOutputStream fos = null;
        try {
            // Opening with MODE_PRIVATE replaces the stored file, and the in-memory map is then
            // emptied, so later checked getters see only default entries.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            participantList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setParticipantList(String participantListId, List<ParticipantVO> participants) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        // A null participants argument leaves the stored list null; getParticipantList turns that
        // into an empty list.
        result.put("participantList", null);
        if (participants != null) {
            result.put("participantList", participants);
        }
        result.put("lastUpdate", new Date());
        result.put("isRefresh", false);
        participantList.put(participantListId, result);
    }

    /**
     * An unknown id first gets a default entry, so this never returns null; for example, a new id
     * yields an empty ArrayList.
     */
    public List<ParticipantVO> getParticipantList(String participantListId) {
        checkIfKeyExists(participantListId);
        List<ParticipantVO> result = (List<ParticipantVO>) participantList.get(participantListId).get("participantList");
        if (result != null) {
            return result;
        }
        return new ArrayList<>();
    }

    public Date getLastUpdate(String participantListId) {
        checkIfKeyExists(participantListId);
        return (Date) participantList.get(participantListId).get("lastUpdate");
    }

    public void setLastUpdate(String participantListId) {
        checkIfKeyExists(participantListId);
        participantList.get(participantListId).put("lastUpdate", new Date());
    }

    /**
     * No default entry is created here, so the id must already be in the map through
     * setParticipantList or a checked getter; otherwise the lookup yields null and the call throws
     * NullPointerException.
     */
    public void setLastRefresh(String participantListId, Boolean isRefresh) {
        participantList.get(participantListId).put("isRefresh", isRefresh);
    }

    /**
     * This has the same precondition as setLastRefresh, and a stored null flag would also throw
     * when it is unboxed.
     */
    public boolean getLastRefresh(String participantListId) {
        return (Boolean) participantList.get(participantListId).get("isRefresh");
    }

    private void checkIfKeyExists(String participantListId) {
        if (!participantList.containsKey(participantListId)) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("lastUpdate", new Date(0l));
            result.put("participantList", null);
            result.put("isRefresh", false);
            participantList.put(participantListId, result);
        }
    }
}
