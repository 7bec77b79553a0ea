/*
 * Immutable event that pairs an int type with an optional payload. The one-argument constructor
 * leaves data null, so readers check the type before casting getData().
 */
package com.belterix.lzxnote.event;

public class BaseEvent {
    private final int type;
    private final Object data;

    public BaseEvent(int type) {
        this(type, null);
    }

    public BaseEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
