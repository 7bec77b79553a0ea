package com.belterix.lzxnote.note.component;

import com.belterix.lzxnote.net.NetWorkModule;
import com.belterix.lzxnote.note.NoteListFragment;
import com.belterix.lzxnote.note.model.NotesModel;

import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

/**
 * Generated component that injects nothing. Calling inject leaves every NoteListFragment field
 * exactly as it was.
 */
public final class DaggerNotesComponent implements NotesComponent{
  @SuppressWarnings("unused")
  
  private DaggerNotesComponent(Builder builder) {
    assert builder != null;
  }

  public static Builder builder() {  
    return new Builder();
  }
  
  public static NotesComponent create() {  
    return builder().build();
  }

  @Override
  public void inject(NoteListFragment activity) {
    // This is a no-op injector, so the fragment receives nothing from this call.
    MembersInjectors.<NoteListFragment>noOp().injectMembers(activity);
  }

  public static final class Builder {
 
    private Builder() {  
    }
    
    public NotesComponent build() {
      return new DaggerNotesComponent(this);
    }
    
    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder netWorkModule(NetWorkModule netWorkModule) {
      // Null is still rejected here even though the module instance is discarded. The builder
      // returns itself so calls can be chained.
      Preconditions.checkNotNull(netWorkModule);
      return this;
    }
    
    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder notesModel(NotesModel notesModel) {
      Preconditions.checkNotNull(notesModel);
      return this;
    }
  }
}
