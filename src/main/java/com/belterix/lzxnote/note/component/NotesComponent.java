/*
 * Dagger component listing NetWorkModule and NotesModel as its modules, with one inject method
 * that takes a NoteListFragment.
 */
package com.belterix.lzxnote.note.component;

import com.belterix.lzxnote.net.NetWorkModule;
import com.belterix.lzxnote.note.NoteListFragment;
import com.belterix.lzxnote.note.model.NotesModel;

import dagger.Component;

@Component(modules = {NetWorkModule.class, NotesModel.class})
public interface NotesComponent {
    void inject(NoteListFragment activity);
}
