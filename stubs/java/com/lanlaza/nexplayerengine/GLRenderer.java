// Stand-in for the NexPlayer SDK GL renderer (proprietary, not served): only its listener is used.
package com.lanlaza.nexplayerengine;

public final class GLRenderer {

    private GLRenderer() {}

    public interface IListener {
        void onGLChangeSurfaceSize(int width, int height);
    }
}
