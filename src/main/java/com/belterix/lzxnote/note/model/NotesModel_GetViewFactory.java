/*
 * Dagger factory that supplies NoteContract.View by calling getView() on the NotesModel it was
 * built with; get() throws through Preconditions when that method returns null, because the
 * provider is not marked @Nullable.
 */
package com.belterix.lzxnote.note.model;

import com.belterix.lzxnote.note.contract.NoteContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NotesModel_GetViewFactory implements Factory<NoteContract.View> {
  private final NotesModel module;

  public NotesModel_GetViewFactory(NotesModel module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public NoteContract.View get() {  
    return Preconditions.checkNotNull(
        module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NoteContract.View> create(NotesModel module) {  
    return new NotesModel_GetViewFactory(module);
  }
}
