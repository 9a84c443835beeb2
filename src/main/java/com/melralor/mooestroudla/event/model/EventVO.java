/*
 * A serializable holder for one agenda event's text fields, plus a comparator that sorts events by
 * start. The comparator parses each event's start date and time into milliseconds. Any event whose
 * start cannot be parsed sorts after every event that can be parsed.
 */
package com.melralor.mooestroudla.event.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * An event of the agenda (the user's or a course's), as EventTask parses it from the event
 * list and the list and detail screens show it. Dates are "dd-MM-yyyy", times "HH:mm".
 */
public class EventVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subreference;
	private String reference;
	private String title;
	private String dateStart;
	private String dateEnd;
	private String timeStart;
	private String timeEnd;
	private String code;
	/** HTML. */
	private String description;
	/** Start as "dd-MM-yyyy HH:mm:ss", for the calendar. */
	private String timestart;
	/** End as "dd-MM-yyyy HH:mm:ss", for the calendar. */
	private String strTimeEnd;
	private String type_display;
	private String imageUrl;
	/** "ON" when the event takes registrations. */
	private String hasRegistration;
	private String subscribed;
	private String eventId;
	private String isPortalEvent;
	private String category;

	public String getSubreference() {
		return subreference;
	}

	public void setSubreference(String subreference) {
		this.subreference = subreference;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDateStart() {
		return dateStart;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTimestart() {
		return timestart;
	}

	public void setTimestart(String timestart) {
		this.timestart = timestart;
	}

	public String getStrTimeEnd() {
		return strTimeEnd;
	}

	public void setStrTimeEnd(String strTimeEnd) {
		this.strTimeEnd = strTimeEnd;
	}

	public String getType_display() {
		return type_display;
	}

	public void setType_display(String type_display) {
		this.type_display = type_display;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getHasRegistration() {
		return hasRegistration;
	}

	public void setHasRegistration(String hasRegistration) {
		this.hasRegistration = hasRegistration;
	}

	public String getSubscribed() {
		return subscribed;
	}

	public void setSubscribed(String subscribed) {
		this.subscribed = subscribed;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getIsPortalEvent() {
		return isPortalEvent;
	}

	public void setIsPortalEvent(String isPortalEvent) {
		this.isPortalEvent = isPortalEvent;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** Orders events by start date and time, the earliest first. */
	public static Comparator<EventVO> eventVOComparator = new Comparator<EventVO>() {
		@Override
		public int compare(EventVO e1, EventVO e2) {
			// Long.compare avoids the overflow that subtracting two millisecond values could
			// cause.
			return Long.compare(startOf(e1), startOf(e2));
		}
	};

	/**
	 * Joins the start date and time with a space and parses the result, for example "dd-MM-yyyy"
	 * plus "HH:mm" read as "dd-MM-yyyy HH:mm".
	 */
	private static long startOf(EventVO event) {
		try {
			// A new formatter is made on each call, so no formatter is shared between comparisons.
			// Locale.US keeps the digit parsing independent of the device language.
			return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(event.getDateStart() + " " + event.getTimeStart()).getTime();
		} catch (Exception e) {
			// A null or unparseable date or time gives Long.MAX_VALUE, so such events come last
			// and compare equal to one another.
			return Long.MAX_VALUE;
		}
	}

}
