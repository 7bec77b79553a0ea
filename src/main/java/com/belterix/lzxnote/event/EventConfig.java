/*
 * Integer type codes that tag events passed between screens, such as the contacts choice and
 * group-create notices handled in the group screens.
 */
package com.belterix.lzxnote.event;

public class EventConfig {

    public static final int TYPE_CHOOSE_MOVE_PATH = 1;
    public static final int TYPE_SAVE_NOTE_SUCCESS = 2;
    public static final int TYPE_CHOOSE_CONTACTS = 3;
    public static final int TYPE_GROUP_CREATE_SUCCESS = 4;
    public static final int TYPE_GROUP_NOTE_OPERATE_SUCCESS = 5;

    /**
     * A separate block, starting at 10001, of codes for playback progress, end and error.
     */
    public static final int PLAY_PROGRESS = 10001;
    public static final int PLAY_END = 10002;
    public static final int PLAY_ERROR = 10003;

}
