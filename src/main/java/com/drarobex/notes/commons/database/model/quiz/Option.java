/*
 * Holds one answer choice of a question: its content text, an integer type, the mmPath, mmSize,
 * mmLength and mmLocalPath values, and whether it is selected. Question.prepareQuestion creates
 * these with Gson from the question's options JSON. The only constructor takes an argument, so
 * Gson builds them without calling it, and type comes only from the JSON.
 */
package com.drarobex.notes.commons.database.model.quiz;

public class Option {
	private String content;
	private int type;
	/**
	 * Starts false and is not set by the constructor; only setIsThisOptionSelected changes it.
	 */
	private boolean isThisOptionSelected;
	public boolean isThisOptionSelected() {
		return isThisOptionSelected;
	}

	public void setIsThisOptionSelected(boolean isThisOptionSelected) {
		this.isThisOptionSelected = isThisOptionSelected;
	}

	private String mmPath;
	private long mmSize;
	private int mmLength;
	private String mmLocalPath;

	public String getMmLocalPath() {
		return mmLocalPath;
	}

	public void setMmLocalPath(String mmLocalPath) {
		this.mmLocalPath = mmLocalPath;
	}

	public static final int ONLY_TEXT = 1;

	public Option(int type)
	{
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMmPath() {
		return mmPath;
	}

	public void setMmPath(String mmPath) {
		this.mmPath = mmPath;
	}

	public long getMmSize() {
		return mmSize;
	}

	public void setMmSize(long mmSize) {
		this.mmSize = mmSize;
	}


	public int getMmLength() {
		return mmLength;
	}

	public void setMmLength(int mmLength) {
		this.mmLength = mmLength;
	}
}
