/*
 * Dagger module built with a NoteContract.View, whose provider method hands that same view to the
 * graph unchanged.
 */
package com.belterix.lzxnote.note.model;

import com.belterix.lzxnote.note.contract.NoteContract;

import dagger.Module;
import dagger.Provides;

@Module
public class NotesModel {
	private NoteContract.View view;
    
	public NotesModel(NoteContract.View view) {
        this.view = view;
    }
	
	@Provides
    public NoteContract.View getView() {
        return view;
    }
}
