/*
 * Contract for a rotating video queue: load and unload bracket its use, and doUpdates toggles
 * whether new content arrives. current, next, advance, promote, backtrack and forwardTo read or
 * reorder it.
 */
package com.callerix.now.data.playlists.base;

public interface PlayListQueue<E> {
    void load();

    void unload();

    void doUpdates(boolean allowUpdates);

    void advance();

    E[] next(int count);

    E current();

    boolean isLoaded();

    void promote(E type);

    void backtrack();

    void forwardTo(String cmsId);

    void forwardTo(String cmsId, int progress);

    int getChannel();

    int getPlaylistSize();
}
