/*
 * Marker event with no fields; an instance conveys nothing beyond its type.
 */
package com.d6.lib.event;

public class FeedSettingsLoadedEvent {



    public FeedSettingsLoadedEvent() {
        super();
    }
}
