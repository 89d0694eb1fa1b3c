/*
 * Gson deserializer that builds an NFLVideoIdentifier from a two-element JSON array, an id
 * followed by a numeric score, instead of from object keys.
 */
package com.callerix.now.api.nflnow.adapters;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.callerix.now.api.nflnow.model.NFLVideoIdentifier;

import java.lang.reflect.Type;

public class NFLVideoDeserializer implements JsonDeserializer<NFLVideoIdentifier> {

    @Override
    public NFLVideoIdentifier deserialize(@NonNull JsonElement json, @NonNull Type typeOfT, @NonNull JsonDeserializationContext context) {
        final JsonArray jsonArray = json.getAsJsonArray();
        final NFLVideoIdentifier nflVideoIdentifier = new NFLVideoIdentifier();
        nflVideoIdentifier.setId(jsonArray.get(0).getAsString());
        // The score is read as a double and stored as text, so an integer 7 becomes "7.0". An
        // array shorter than two elements, or non-array input, makes Gson's accessors throw.
        nflVideoIdentifier.setScore(String.valueOf(jsonArray.get(1).getAsDouble()));
        return nflVideoIdentifier;
    }
}
