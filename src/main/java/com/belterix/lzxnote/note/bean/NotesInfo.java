package com.belterix.lzxnote.note.bean;

import com.belterix.lzxnote.note.NoteItem;

import java.util.List;

/**
 * One page of notes. rows is the list Gson fills, so callers may append to it.
 */
public class NotesInfo {
	
	private List<NoteItem> rows;

	public List<NoteItem> getRows() {
		return rows;
	}

}
