package com.callerix.now.util.structs;

import android.support.annotation.Nullable;

import com.callerix.now.db.now.models.NFLVideo;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A list set based on the {@link java.util.LinkedList} that will prevent the list from having 2 or more occurrences of the same video
 */
@SuppressWarnings("unused")
public class LinkedVideoListSet extends LinkedList<NFLVideo> {
    /**
     * Constructs an empty list.
     */
    public LinkedVideoListSet() {
        super();
    }

    /**
     * Constructs a list containing the elements of the specified
     * collection, in the order they are returned by the collection's
     * iterator.
     *
     * @param collection the collection whose elements are to be placed into this list
     * @throws NullPointerException if the specified collection is null
     */
    public LinkedVideoListSet(Collection<? extends NFLVideo> collection) {
        super(collection);
    }

    @Override
    public void add(int location, @Nullable NFLVideo object) {
        // A video whose identifier is already present is silently dropped, with no exception.
        if (!contains(object)) {
            super.add(location, object);
        }
    }

    @Override
    public boolean add(@Nullable NFLVideo object) {
        if (!contains(object)) {
            return super.add(object);
        }

        return false;
    }

    @Override
    public boolean addAll(int location, @Nullable Collection<? extends NFLVideo> collection) {
        boolean isModified = false;
        // The offset keeps the added videos in the collection's order starting at location. Adding
        // A and B at 2 puts A at 2 and B at 3.
        int offset = 0;

        // A null collection is a no-op that returns false instead of throwing.
        if (collection == null) {
            isModified = false;
        } else {
            // contains sees the list as it grows, so duplicates within the collection itself are
            // also dropped.
            for (NFLVideo object : collection) {
                if (!contains(object)) {
                    super.add(location + offset, object);
                    offset++;
                    isModified = true;
                }
            }
        }

        return isModified;
    }

    @Override
    public boolean addAll(@Nullable Collection<? extends NFLVideo> collection) {
        boolean isModified = false;

        if (collection == null) {
            isModified = false;
        } else {
            for (NFLVideo object : collection) {
                if (!contains(object)) {
                    super.add(object);
                    isModified = true;
                }
            }
        }

        return isModified;
    }

    @Override
    public void addFirst(@Nullable NFLVideo object) {
        if (!contains(object)) {
            super.addFirst(object);
        }
    }

    @Override
    public void addLast(@Nullable NFLVideo object) {
        if (!contains(object)) {
            super.addLast(object);
        }
    }

    /**
     * Matches by getVideoIdentifier, not by equals. Null, a non-NFLVideo, or a video with a null
     * identifier is never found, so such videos can be added repeatedly. Each check scans the
     * list, so it costs O(n) per add.
     */
    @Override
    public boolean contains(@Nullable Object object) {
        boolean isFound = false;
        NFLVideo videoObject = null;

        if (object != null && object instanceof NFLVideo) {
            videoObject = (NFLVideo)object;

            //Missing video identifier is invalid
            if (videoObject.getVideoIdentifier() == null) {
                return isFound;
            }

            for (NFLVideo currentElement : this) {
                // Stored elements with a null identifier are skipped, and scanning continues to
                // the elements after them.
                if (currentElement.getVideoIdentifier() == null) {
                    continue;
                }

                if (currentElement.getVideoIdentifier().equals(videoObject.getVideoIdentifier())) {
                    isFound = true;
                    break;
                }
            }
        }

        return isFound;
    }
}
