package com.melralor.mooestroudla.file.model;

import java.io.Serializable;

/**
 * A file published in a course's portal folder.
 */
public class FileVO implements Serializable {

	/**
	 * Fixed so copies written by Java serialization stay readable after changes it tolerates, such
	 * as an added field.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	/** File name. */
	private String name;
	/**
	 * Kept as the text received, not converted to a number.
	 */
	private String size;
	/** Upload date. */
	private String date;
	private String url;
	/** Id of the file, sent to ask for its download. */
	private String folderId;
	/** "read" once the user has opened it. */
	private String status;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
