/*
 * A serializable pair of the row's cell id and display name, with plain accessors and no logic;
 * the serialVersionUID is fixed at 1 as well.
 */
package com.melralor.mooestroudla.schedule.model;

import java.io.Serializable;

/**
 * A module (time slot) row of the weekly grid.
 */
public class ModuleVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cellId;
	private String name;

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
