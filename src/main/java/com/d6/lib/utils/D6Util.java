/*
 * Eagerly created singleton that owns the single D6Bus event bus returned by getEventBus.
 */
package com.d6.lib.utils;

public class D6Util {

    private static D6Util ourInstance = new D6Util();

    private D6Bus eventBus;

    public static D6Util getInstance() {
        return ourInstance;
    }

    private D6Util() {
        eventBus = new D6Bus();
    }

    public D6Bus getEventBus(){
        return eventBus;
    }
}
