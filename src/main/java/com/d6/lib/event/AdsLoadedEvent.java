/*
 * Marker event with no fields, so its type alone carries all of its meaning.
 */
package com.d6.lib.event;

public class AdsLoadedEvent {



    public AdsLoadedEvent() {
        super();
    }
}
