/*
 * Payload-free marker event: it has no fields, only a type that carries meaning.
 */
package com.d6.lib.event;

public class SponsoredAdsLoadedEvent {


    public SponsoredAdsLoadedEvent() {
        super();
    }
}
