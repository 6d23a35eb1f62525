/*
 * Holds parsed results: event entry lists keyed by character and time slots keyed by name, both
 * created empty here.
 */
package com.dalvino.live2d.version;

import java.util.HashMap;
import java.util.List;

public final class ShinjigenData {

    public ShinjigenData() {
        super();
        events = new HashMap<String, List<EventEntry>>();
        timeSlots = new HashMap<String, TimeSlot>();
    }

    public HashMap<String, List<EventEntry>> events;
    public HashMap<String, TimeSlot> timeSlots;
    
}
