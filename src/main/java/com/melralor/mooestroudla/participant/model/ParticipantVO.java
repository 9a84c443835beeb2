/*
 * A mutable bean with one getter and setter per field and no logic. ParticipantTask fills every
 * string from the server response, using "-1" for id and deltaSeconds, "-" for email and empty
 * strings for the rest when a key is missing.
 */
package com.melralor.mooestroudla.participant.model;

import java.io.Serializable;

/**
 * A participant of a course (student or professor) as the participant and recipient lists
 * show it; checked marks it as picked as a message recipient.
 */
public class ParticipantVO implements Serializable {

	/**
	 * Fixed at 1, so saved objects stay readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String name;
	private String email;
	private String profileName;
	private String lastSeen;
	/** "-1" when the participant is not online. */
	private String deltaSeconds;
	private String iconImage;
	private String fullImage;
	/**
	 * Starts false, and ParticipantTask never sets it, so a freshly loaded list has nothing
	 * picked.
	 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(String lastSeen) {
		this.lastSeen = lastSeen;
	}

	public String getDeltaSeconds() {
		return deltaSeconds;
	}

	public void setDeltaSeconds(String deltaSeconds) {
		this.deltaSeconds = deltaSeconds;
	}

	public String getIconImage() {
		return iconImage;
	}

	public void setIconImage(String iconImage) {
		this.iconImage = iconImage;
	}

	public String getFullImage() {
		return fullImage;
	}

	public void setFullImage(String fullImage) {
		this.fullImage = fullImage;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
