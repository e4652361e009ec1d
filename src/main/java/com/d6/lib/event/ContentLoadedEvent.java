/*
 * Empty marker event: it has no fields, so its type is its whole content.
 */
package com.d6.lib.event;

public class ContentLoadedEvent {
    public ContentLoadedEvent() {
        super();
    }
}
