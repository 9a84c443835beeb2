package com.melralor.mooestroudla.message.model;

import java.io.Serializable;

/**
 * The last message of a conversation in the inbox: who wrote it, its text and date, the
 * partner's id (the conversation key) and where it came from.
 */
public class MessageVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fromUser;
	private String content;
	private String date;
	/** Id of the partner (user_id_from), the key of the conversation. */
	private String id;
	private String messageSource;
	/** True when the cached conversation no longer ends with this message. */
	private boolean detailUpdate;

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageSource() {
		return messageSource;
	}

	public void setMessageSource(String messageSource) {
		this.messageSource = messageSource;
	}

	public boolean isDetailUpdate() {
		return detailUpdate;
	}

	public void setDetailUpdate(boolean detailUpdate) {
		this.detailUpdate = detailUpdate;
	}

}
