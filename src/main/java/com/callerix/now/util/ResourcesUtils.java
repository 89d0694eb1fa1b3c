/*
 * Finds the position of a string or an int in an array resource, read through the context kept at
 * construction. Each search returns the first matching index, and returns 0 when there is no match
 * or no context, the same as a match at position 0.
 */
package com.callerix.now.util;

import android.content.Context;

/**
 * Resources utils helper class
 */
public class ResourcesUtils {
    private Context mContext;

    public ResourcesUtils(Context context) {
        if (null != context) {
            // A null context leaves mContext null, so every later search returns 0 without reading
            // resources.
            mContext = context.getApplicationContext();
        }
    }

    public int searchForInArrayResource(int arrayResourceId, String stringToBeSearched) {
        int index = 0;

        if (null != mContext) {
            String[] stringArray = mContext.getResources().getStringArray(arrayResourceId);

            for (int i = 0; i < stringArray.length; i++) {
                // Example: for the array {"a", "b", "c"}, searching "c" gives 2 and searching "z"
                // gives 0.
                if (stringArray[i].equals(stringToBeSearched)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    public int searchForInArrayResource(int arrayResourceId, int intToBeSearched) {
        int index = 0;

        if (null != mContext) {
            int[] intArray = mContext.getResources().getIntArray(arrayResourceId);

            for (int i = 0; i < intArray.length; i++) {
                if (intArray[i] == intToBeSearched) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }
}
