/*
 * Builds a ShinjigenData from a JSON string by reading an object that maps each character key to
 * an array of event actions, then an array of time slots, and writing both into the maps of one
 * result object. Events are always read before time slots. The first JSONException from any step
 * ends parsing, so the caller gets whatever was filled in until then. Required fields are read
 * with getString or getInt and throw when absent; optional ones are checked with has first.
 */
package com.dalvino.live2d.version;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.dalvino.live2d.util.JsonMapUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShinjigenParser {

    private static final String logTag = "ShinjigenJsonParser";
    private static final String eventActionKey = "イベントアクション";
    private static final String charaNameKey = "キャラ名";
    private static final String actionNameKey = "アクション名";
    private static final String soundKey = "sound";
    private static final String fileKey = "file";
    private static final String eventNameKey = "イベント名";
    private static final String limitDateKey = "限定日";
    private static final String timeZoneNameKey = "時間帯名";
    private static final String costumeNameKey = "コスチューム名";
    private static final String birthdayKey = "誕生日";
    private static final String galleryKey = "ギャラリー設定";
    private static final String timeZonesKey = "時間帯";
    /**
     * Same field name as timeZoneNameKey, so an event entry's time slot name is read from the same
     * field that names each slot in the time slot array.
     */
    private static final String timeSlotNameKey = "時間帯名";
    private static final String startTimeKey = "開始時間";
    private static final String endTimeKey = "終了時間(N含む)";    
    
    /**
     * Never returns null: on bad JSON or a missing required key the trace is printed and the data
     * is returned as far as it was filled.
     */
    public static ShinjigenData parse(String json) {
        ShinjigenData data = new ShinjigenData();
        try {
            final JSONObject object = new JSONObject(json);
            parseEvents(object, data);
            parseTimeSlots(object, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private static void parseEvents(JSONObject jsonObject, ShinjigenData data) throws JSONException {
        // A missing event action object throws here, which also skips the time slot array.
        final JSONObject eventObject = jsonObject.getJSONObject(eventActionKey);
        final Iterator<String> keys = eventObject.keys();
        while (keys.hasNext()) {
            // A fresh list per character. It is stored only after its whole array parses, so an
            // error inside one array drops that character.
            final List<EventEntry> entries = new ArrayList<EventEntry>();

            final String charaName = keys.next();
            final JSONArray eventArray = eventObject.getJSONArray(charaName);
            for (int i = 0; i < eventArray.length(); i++) {
                final EventEntry entry = new EventEntry();
                final JSONObject action = eventArray.getJSONObject(i);
                entry.charaName = action.getString(charaNameKey);
                entry.motionName = action.getString(actionNameKey);
                entry.voiceFile = action.getString(soundKey);
                entry.file = action.getString(fileKey);
                // Absent optional fields leave null for the names and 0 for the birthday.
                entry.timeSlotName = action.has(timeZoneNameKey) ? action.getString(timeZoneNameKey) : null;
                entry.birthday = action.has(birthdayKey) ? action.getInt(birthdayKey) : 0;
                entry.costumePath = action.has(costumeNameKey) ? action.getString(costumeNameKey) : null;
                JsonMapUtils.copyObjectStrings(action, eventNameKey, entry.triggers);
                JsonMapUtils.copyArrayStrings(action, limitDateKey, entry.dateConditions);
                JsonMapUtils.copyObjectStrings(action, galleryKey, entry.texts);
                entries.add(entry);
            }
            data.events.put(charaName, entries);
        }
    }

    private static void parseTimeSlots(JSONObject object, ShinjigenData data) throws JSONException {
        final JSONArray array = object.getJSONArray(timeZonesKey);
        for (int i = 0; i < array.length(); i++) {
            final TimeSlot slot = new TimeSlot();
            final JSONObject slotObject = array.getJSONObject(i);
            slot.name = slotObject.getString(timeSlotNameKey);
            slot.startTime = slotObject.getInt(startTimeKey);
            slot.endTime = slotObject.getInt(endTimeKey);
            // Slots with the same name replace earlier ones in the map, so the last one wins.
            data.timeSlots.put(slot.name, slot);
        }
    }

}
