/*
 * A bean of seven strings with a getter and setter each and no logic. Its fixed serialVersionUID
 * lets stored copies be read back only while the value stays unchanged, since Java deserialization
 * rejects a stream written with a different one.
 */
package com.melralor.mooestroudla.profile.model;

import java.io.Serializable;

/**
 * The private profile of the user: travels as an intent extra to ProfileFragment and is kept in
 * ProfileModel, which is written to disk with Java serialization.
 */
public class ProfileVO implements Serializable {

	private static final long serialVersionUID = 3915862278354061127L;

	private String name;
	private String careerName;
	private String imageUrl;
	private String campusName;
	private String userNumber;
	/**
	 * The field name starts with capitals, so its accessors are getQRImageURL and setQRImageURL.
	 */
	private String QRImageURL;
	private String email;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCareerName() {
		return careerName;
	}

	public void setCareerName(String careerName) {
		this.careerName = careerName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCampusName() {
		return campusName;
	}

	public void setCampusName(String campusName) {
		this.campusName = campusName;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public String getQRImageURL() {
		return QRImageURL;
	}

	public void setQRImageURL(String QRImageURL) {
		this.QRImageURL = QRImageURL;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
