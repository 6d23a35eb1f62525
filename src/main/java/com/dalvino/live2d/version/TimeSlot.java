/*
 * Holds one named time slot with integer start and end values.
 */
package com.dalvino.live2d.version;

public final class TimeSlot {

    public TimeSlot() {
    }

    public String name;
    public int startTime;
    public int endTime;
    
}
