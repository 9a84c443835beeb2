/*
 * Plain serializable holder for one announcement's fields, filled through setters and read by
 * AnnouncementAdapter. Every field is a String and may be null.
 */
package com.melralor.mooestroudla.announcement.model;

import java.io.Serializable;

/**
 * An announcement (a discussion of a course forum) as AnnouncementTask parses it.
 */
public class AnnouncementVO implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable as long as the fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Kept as text; the adapter shows it as it is, with no parsing.
	 */
	private String date;
	private String description;
	/** Name of the course. */
	private String reference;
	/** Id of the discussion. */
	private String subreference;
	private String title;
	private String typeDisplay;
	private String courseShortName;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Shown as the course line of each list row.
	 */
	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * AnnouncementAdapter uses it to ask whether the announcement's notification is unread.
	 */
	public String getSubreference() {
		return subreference;
	}

	public void setSubreference(String subreference) {
		this.subreference = subreference;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypeDisplay() {
		return typeDisplay;
	}

	public void setTypeDisplay(String typeDisplay) {
		this.typeDisplay = typeDisplay;
	}

	public String getCourseShortName() {
		return courseShortName;
	}

	public void setCourseShortName(String courseShortName) {
		this.courseShortName = courseShortName;
	}

}
