package com.melralor.mooestroudla.message.model;

import java.io.Serializable;

/**
 * Serializable value for one chat line; MessageModel stores lists of these inside its persisted
 * maps, so field changes affect files already written.
 */
public class MessageDetailVO implements Serializable{

	// -----------------------------------------------------------------------/
	// Declaraci√≥n de Constantes
	// -----------------------------------------------------------------------/

	private static final long serialVersionUID = 6475148757936831883L;
	/**
	 * messageToCompare is documented as the message ID; the shown code never compares it.
	 */
	private String messageDisplay, messageDate, messageToCompare;
	/**
	 * Decides which side of the chat the line is drawn on; null until setType is called.
	 */
	private TYPE type;
	
	// -----------------------------------------------------------------------/
	// M√©todos
	// -----------------------------------------------------------------------/
	
	/**
	 * Recupera el mensaje para mostrar en el chat con el usuario
	 * @return Mensaje
	 */
	public String getMessageDisplay() {

		return messageDisplay;
	}
	/**
	 * Establece el mensaje para mostrar en el chat con el usuario
	 * @param messageDisplay Mensaje
	 */
	public void setMessageDisplay(String messageDisplay) {

		this.messageDisplay = messageDisplay;
	}
	/**
	 * Recupera la fecha del mensaje
	 * @return Fecha
	 */
	public String getMessageDate() {

		return messageDate;
	}
	/**
	 * Establece la fecha del mensaje
	 * @param messageDate Fecha
	 */
	public void setMessageDate(String messageDate) {

		this.messageDate = messageDate;
	}
	/**
	 * Recupera el tipo de chat (agente o usuario)
	 * @return Tipo de chat
	 */
	public TYPE getType() {

		return type;
	}
	/**
	 * Establece el tipo de chat (agente o usuario)
	 * @param type Tipo de chat
	 */
	public void setType(TYPE type) {

		this.type = type;
	}
	/**
	 * Recupera el ID del mensaje
	 * @return ID
	 */
	public String getMessageToCompare() {

		return messageToCompare;
	}
	/**
	 * Establece el ID del mensaje
	 * @param messageToCompare ID
	 */
	public void setMessageToCompare(String messageToCompare) {

		this.messageToCompare = messageToCompare;
	}

	// -----------------------------------------------------------------------/
	// Definicion de enumeradores
	// -----------------------------------------------------------------------/
	
	/**
	 * Enum para el tipo de chat
	 *
	 */
	public enum TYPE{
		
		/**
		 * Only two values exist; a third side would need every switch or branch on TYPE updated.
		 */
		LEFT,
		RIGHT;
		
	}
	
}
