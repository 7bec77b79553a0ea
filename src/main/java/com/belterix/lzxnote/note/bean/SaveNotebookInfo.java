package com.belterix.lzxnote.note.bean;

/**
 * Answer to creating or renaming a notebook; bookId stays null when the server refused it.
 */
public class SaveNotebookInfo {
	
	private String bookId;

	public String getBookId() {
		return bookId;
	}

}
