/*
 * Gson adapter that turns an RFC 3339 JSON string into an android Time held in UTC.
 */
package com.callerix.now.api.gameday;

import android.support.annotation.NonNull;
import android.text.format.Time;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DateDeserializer implements JsonDeserializer<Time> {

	//==================================================================================================================
	// JsonDeserializer Implementation

	@Override
	public Time deserialize(
		@NonNull JsonElement json, @NonNull Type typeOfT, @NonNull JsonDeserializationContext context
	) throws JsonParseException {
		Time date = new Time(Time.TIMEZONE_UTC);
		
		// An offset in the string is converted away, so "2015-09-13T17:00:00-04:00" yields 21:00
		// UTC; a malformed string throws TimeFormatException, which this method lets propagate.
		date.parse3339(json.getAsString());
		
		return date;
	}
	
}
