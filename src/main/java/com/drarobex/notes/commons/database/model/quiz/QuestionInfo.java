/*
 * Holds a question's own text and its mmPath, mmSize, mmLength and mmLocalPath values, the same
 * shape as Option without the selection flag. Question keeps one in qinfo, and
 * prepareQuestionToStore turns it into JSON text with Gson, which writes these fields under their
 * own names.
 */
package com.drarobex.notes.commons.database.model.quiz;

public class QuestionInfo {

	private String content;
	private int type;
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

	public QuestionInfo(int type) {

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
