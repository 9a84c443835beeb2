package com.melralor.mooestroudla.message.model;

import android.content.Context;
import android.util.Log;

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

/**
 * Repositorio de mensajes con el profesor
 *
 */
public class MessageModel implements Serializable {
	
	// -----------------------------------------------------------------------/
	// Declaraci√≥n de Constantes
	// -----------------------------------------------------------------------/	
	
	private static MessageModel sMessageModel;
	private static final long serialVersionUID = -1952489156131482640L;
	/**
	 * Each course ID maps to a small map with keys "messageList", "isRefresh" and "lastUpdate";
	 * readers cast these values, so the key names and types must stay in step.
	 */
	private HashMap<String, HashMap<String, Object>> messageList = new HashMap<String, HashMap<String, Object>>();
	/**
	 * Same layout as messageList, but the list sits under "messageListByUser" and holds
	 * MessageDetailVO.
	 */
	private HashMap<String, HashMap<String, Object>> messageListByUser = new HashMap<String, HashMap<String, Object>>();
	private static String TAG = MessageModel.class.getSimpleName();
	private static String FILENAME = "MessageModel.fwd";
	private static String FILENAME_USER = "MessageModelByUser.fwd";

	// -----------------------------------------------------------------------/
	// Obtenci√≥n de la instancia del modelo de mensajes
	// -----------------------------------------------------------------------/
	
	/**
	 * Recupera la instancia del modelo de mensajes
	 * @return Modelo de mensajes
	 */
	public static MessageModel getInstance(){
		
		// The null check runs outside the lock and is not repeated inside, so two threads can each
		// build an instance and load the files twice.
		if(sMessageModel == null){
			
			synchronized (MessageModel.class) {
				sMessageModel = new MessageModel();
			}			
		}
		
		return sMessageModel;
	}
	
	private MessageModel(){
				
		// The constructor reads from disk, so Constants.CONTEXT must be set before the first
		// getInstance call.
		loadData();
	}

	// -----------------------------------------------------------------------/
	// Carga y persistencia
	// -----------------------------------------------------------------------/
	
	@SuppressWarnings("unchecked")
	private void loadData() {		
		
		// Both maps are reset first so a missing or broken file leaves empty maps rather than
		// null.
		messageList = new HashMap<String, HashMap<String, Object>>();
		messageListByUser = new HashMap<String, HashMap<String, Object>>();
		
		try {			
			
			FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream is = new ObjectInputStream(fis);
			messageList = (HashMap<String, HashMap<String, Object>>) is.readObject();
			is.close();
			fis.close();
			
			// If the first file fails, this second read is skipped and the per-user map stays
			// empty even when its file exists.
			fis = Constants.CONTEXT.openFileInput(FILENAME_USER);
			is = new ObjectInputStream(fis);
			messageListByUser = (HashMap<String, HashMap<String, Object>>) is.readObject();
			is.close();
			fis.close();
			
		} catch (IOException e) {			
			
			Log.e(TAG, "Error while reading the file ");

			e.printStackTrace();			
			
		} catch (ClassNotFoundException e) {			
			
			Log.e(TAG, "Error while deserializing");

			e.printStackTrace();			
		}
	}
	
	/**
	 * Persistencia de los datos
	 */
	public void persistData(){		
		
		try {
			
			// Both files are opened, and so truncated, before either is written; if the first
			// write fails, the second file is left empty.
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			FileOutputStream fosByUser = Constants.CONTEXT.openFileOutput(FILENAME_USER, Context.MODE_PRIVATE);
			
			try {
				
				ObjectOutputStream os = new ObjectOutputStream(fos);
				// Writes the singleton's maps, not this instance's, so it is only correct when
				// called on getInstance().
				os.writeObject(sMessageModel.messageList);
				os.close();
				
				os = new ObjectOutputStream(fosByUser);
				os.writeObject(sMessageModel.messageListByUser);
				os.close();
				
			} catch (IOException e) {
				
				Log.e(TAG, "Error while writing the file ");

				e.printStackTrace();
			}
			
		} catch (FileNotFoundException e) {
			
			Log.e(TAG, "Error while writing the file ");

			e.printStackTrace();
		}
	}

	// -----------------------------------------------------------------------/
	// M√©todos
	// -----------------------------------------------------------------------/
	
	/**
	 * Remueve los datos persistidos
	 */
	public void removeModel(){		
		
		try {
			// Opening in MODE_PRIVATE truncates the file; the stream only writes a header, so on
			// disk the file no longer holds a map and the next load falls back to empty maps.
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.reset();
			// Clearing memory happens only if opening the first file succeeded; any exception
			// skips the rest.
			messageList.clear();		
			
			fos = Constants.CONTEXT.openFileOutput(FILENAME_USER, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.reset();		
			
			messageListByUser.clear();	
		} catch (Exception e) {
			
			Log.e(TAG, "Error trying delete file ");
		}	
	}

	/**
	 * Establece la lista de mensajes.
	 * 
	 * @param cursoID ID del curso
	 * @param messages Lista de mensajes
	 */
	public void setMessageList(String cursoID, List<MessageVO> messages){
		
		HashMap<String, Object> hashMessages = new HashMap<String, Object>();	
		// Stored as null rather than an empty list, and the getters turn null into a new empty
		// list.
		hashMessages.put("messageList", null);
		
		if(messages != null){
			
			hashMessages.put("messageList", messages);
		}	
		
		hashMessages.put("isRefresh", false);
		// Saving a list also stamps lastUpdate with the current time and resets isRefresh to
		// false.
		hashMessages.put("lastUpdate", new Date());
		messageList.put(cursoID, hashMessages);
	}
	
	/**
	 * Establece la lista de mensajes para un profesor (inbox)
	 * 
	 * @param cursoID ID del curso
	 * @param messages Lista de mensajes
	 */
	public void setMessageListByUser(String cursoID, List<MessageDetailVO> messages){
		
		// The lookup adds an entry that is then replaced on the next lines, so it has no lasting
		// effect.
		checkIfKeyExistsByUser(cursoID);
		HashMap<String, Object> hashMessages = new HashMap<String, Object>();	
		hashMessages.put("messageListByUser", null);
		
		if(messages != null){
			
			hashMessages.put("messageListByUser", messages);
		}	
		
		hashMessages.put("isRefresh", false);
		hashMessages.put("lastUpdate", new Date());
		messageListByUser.put(cursoID, hashMessages);
	}

	/**
	 * Recupera la lista de mensajes para un alumno en un curso
	 * 
	 * @param cursoID ID del curso
	 * @return Lista de mensajes
	 */
	@SuppressWarnings("unchecked")
	public List<MessageVO> getMessageList(String cursoID){
		
		checkIfKeyExists(cursoID);
		// The list is returned by reference, so changes made by callers go into the stored list.
		List<MessageVO> messages = (List<MessageVO>) messageList.get(cursoID).get("messageList");
		
		if(messages != null){
			
			return messages;
		}
		
		// A fresh list each time; adding to it does not change the model.
		return new ArrayList<MessageVO>();
	}
	
	/**
	 * Recupera la lista de mensajes para un profesor en un curso
	 * 
	 * @param cursoID ID del curso
	 * @return Lista de mensajes
	 */
	@SuppressWarnings("unchecked")
	public List<MessageDetailVO> getMessageListByUser(String cursoID){
		
		checkIfKeyExistsByUser(cursoID);
		List<MessageDetailVO> messages = (List<MessageDetailVO>) messageListByUser.get(cursoID).get("messageListByUser");
		
		if(messages != null){
			
			return messages;
		}
		
		return new ArrayList<MessageDetailVO>();
	}

	/**
	 * Recupera la fecha de la √∫ltima visita
	 * 
	 * @param cursoID ID del curso
	 * @return Fecha de la √∫ltima visita
	 */
	public Date getLastUpdate(String cursoID){
		
		checkIfKeyExists(cursoID);
		return (Date)messageList.get(cursoID).get("lastUpdate");
	}
	
	/**
	 * Recupera la fecha de la √∫ltima visita
	 * 
	 * @param cursoID ID del curso
	 * @return Fecha de la √∫ltima visita
	 */
	public Date getLastUpdateByUser(String cursoID){
		
		checkIfKeyExistsByUser(cursoID);
		return (Date)messageListByUser.get(cursoID).get("lastUpdate");
	}

	/**
	 * Establece la fecha de actualizaci√≥n (√∫ltima visita)
	 * 
	 * @param cursoID ID del curso
	 */
	public void setLastUpdate(String cursoID){
		
		checkIfKeyExists(cursoID);
		messageList.get(cursoID).put("lastUpdate", new Date());
	}
	
	/**
	 * Establece la fecha de actualizaci√≥n de mensaje (√∫ltima visita)
	 * @param cursoID
	 */
	public void setLastUpdateByUser(String cursoID){
		
		checkIfKeyExistsByUser(cursoID);
		messageListByUser.get(cursoID).put("lastUpdate", new Date());
	}

	/**
	 * Crea la entrada vac√≠a del curso en la lista de mensajes si no existe
	 * 
	 * @param cursoID ID del curso
	 */
	private void checkIfKeyExists(String cursoID){
		
		if(!messageList.containsKey(cursoID)){
			
			HashMap<String,Object> hashTest = new HashMap<String,Object>();
			// Date(0) is the epoch, so a course never seen before looks older than any real
			// update.
			hashTest.put("lastUpdate", new Date(0));
			hashTest.put("messageList", null);
			hashTest.put("isRefresh", false);
			messageList.put(cursoID, hashTest);	
		}
	}
	
	/**
	 * Crea la entrada vac√≠a del curso en la lista de mensajes del profesor si no existe
	 * @param cursoID
	 */
	private void checkIfKeyExistsByUser(String cursoID){
		
		if(!messageListByUser.containsKey(cursoID)){
			
			HashMap<String,Object> hashTest = new HashMap<String,Object>();
			hashTest.put("lastUpdate", new Date(0));
			hashTest.put("messageListByUser", null);
			hashTest.put("isRefresh", false);
			messageListByUser.put(cursoID, hashTest);	
		}
	}
	
	/**
	 * Establece si se debe actualizar la lista de mensajes
	 * 
	 * @param cursoID ID del curso
	 * @param isRefresh TRUE: debe refrescarse
	 */
	public void setLastRefresh(String cursoID, Boolean isRefresh){
		
		// No checkIfKeyExists here: for an unknown course ID this throws NullPointerException.
		messageList.get(cursoID).put("isRefresh", isRefresh);
	}
	
	/**
	 * Recupera si se debe actualizar la lista de mensajes
	 * 
	 * @param cursoID ID del curso
	 * @return TRUE: debe refrescarse
	 */
	public boolean getLastRefresh(String cursoID){
		
		// Unboxing also throws if the course ID was never set up.
		return (Boolean)messageList.get(cursoID).get("isRefresh");
	}
	
	/**
	 * Establece si se debe actualizar la lista de mensajes para el profesor
	 * @param cursoID
	 * @param isRefresh
	 */
	public void setLastRefreshByUser(String cursoID, Boolean isRefresh){
		
		// Like setLastRefresh, this needs the course entry to exist already.
		messageListByUser.get(cursoID).put("isRefresh", isRefresh);
	}
	
	/**
	 * Recupera si se debe actualizar la lista de mensajes para el profesor
	 * @param cursoID
	 * @return
	 */
	public boolean getLastRefreshByUser(String cursoID){
		
		return (Boolean)messageListByUser.get(cursoID).get("isRefresh");
	}

}
