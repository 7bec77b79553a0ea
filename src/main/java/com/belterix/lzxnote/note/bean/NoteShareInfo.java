package com.belterix.lzxnote.note.bean;

/**
 * Answer of NoteApi.getNoteShareUrl. Nothing reads its fields.
 */
public class NoteShareInfo {

}
