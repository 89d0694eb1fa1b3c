// Stand-in for the NexPlayer SDK engine (proprietary, not served): it decodes nothing, but opens,
// starts, pauses, resumes, seeks, stops and closes as an engine would, with a position that runs
// with the clock, and reports each step through IListener on the main thread.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Player engine. State changes at once; the listener hears of them later on the main looper.
 * States: 0 none, 1 closed, 2 stopped, 3 playing, 4 paused.
 */
public class NexPlayer {
    /** Length of every content: there is no media to measure. */
    private static final int CONTENT_LENGTH_MS = 30000;
    /** Spacing of onTime reports while playing. */
    private static final int TIME_TICK_MS = 500;
    /** Picture size the renderer is told about. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private static final int STATE_NONE = 0;
    private static final int STATE_CLOSED = 1;
    private static final int STATE_STOP = 2;
    private static final int STATE_PLAY = 3;
    private static final int STATE_PAUSE = 4;

    /** Async command ids; open and start are one higher for streaming than for local files. */
    private static final int CMD_OPEN_LOCAL = 1;
    private static final int CMD_START_LOCAL = 5;
    private static final int CMD_STOP = 8;
    private static final int CMD_SEEK = 11;

    /** getContentInfoInt index of the content length in ms. */
    private static final int INFO_CONTENT_DURATION = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IListener mListener;
    private IVideoRendererListener mVideoRendererListener;
    /** Set by NexVideoRenderer.init. */
    NexVideoRenderer mRenderer;
    private NexALFactory mALFactory;
    private boolean mInitialized;
    private int mState = STATE_NONE;
    /** 0 for a local file, 1 for streaming: added to the open and start command ids. */
    private int mStreaming;
    private int mDuration;
    private boolean mVideoCreated;
    /** Position when the clock last started or stopped; the clock runs while mClockStart >= 0. */
    private int mPosition;
    private long mClockStart = -1;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            int position = getCurrentPosition();
            if (position >= mDuration) {
                holdClock();
                if (mListener != null) {
                    mListener.onEndOfContent(NexPlayer.this);
                }
            } else {
                if (mListener != null) {
                    mListener.onTime(NexPlayer.this, position);
                }
                mHandler.postDelayed(this, Math.min(TIME_TICK_MS, mDuration - position));
            }
        }
    };

    public void setNexALFactory(NexALFactory factory) {
        mALFactory = factory;
    }

    /** Needs the codec factory set first. */
    public boolean init(Context context, int logLevel) {
        mInitialized = mALFactory != null;
        if (mInitialized) {
            mState = STATE_CLOSED;
        }
        return mInitialized;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /** Drops every pending report; the player can't be used again. */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mInitialized = false;
        mState = STATE_NONE;
        mClockStart = -1;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void setVideoRendererListener(IVideoRendererListener listener) {
        mVideoRendererListener = listener;
    }

    public int getState() {
        return mState;
    }

    /**
     * Opens a content; the result comes in onAsyncCmdComplete (command 1 local, 2 streaming).
     * An empty path, or a player not initialized or not closed, fails there.
     */
    public int open(String path, String subtitlePath, String externalPdPath, int type, int transportType, int bufferingTime) {
        mStreaming = type == 0 ? 0 : 1;
        NexErrorCode result = NexErrorCode.NONE;
        if (!mInitialized || mState != STATE_CLOSED) {
            result = NexErrorCode.INVALID_STATE;
        } else if (TextUtils.isEmpty(path)) {
            result = NexErrorCode.INVALID_PARAMETER;
        } else {
            mDuration = CONTENT_LENGTH_MS;
            mPosition = 0;
            mVideoCreated = false;
            setState(STATE_STOP);
        }
        reportCmdComplete(CMD_OPEN_LOCAL + mStreaming, result);
        return 0;
    }

    /** Starts playing an opened content at msec. */
    public int start(int msec) {
        if (mState != STATE_STOP) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mPosition = Math.max(0, Math.min(msec, mDuration));
        setState(STATE_PLAY);
        reportCmdComplete(CMD_START_LOCAL + mStreaming, NexErrorCode.NONE);
        if (!mVideoCreated) {
            mVideoCreated = true;
            reportVideoCreated();
        }
        runClock();
        return 0;
    }

    public int pause() {
        if (mState != STATE_PLAY) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        holdClock();
        setState(STATE_PAUSE);
        return 0;
    }

    public int resume() {
        if (mState != STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        setState(STATE_PLAY);
        runClock();
        return 0;
    }

    /** Moves the position; completion comes as command 11. */
    public int seek(int msec, boolean exact) {
        if (mState != STATE_PLAY && mState != STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mPosition = Math.max(0, Math.min(msec, mDuration));
        if (mState == STATE_PLAY) {
            runClock();
        }
        reportCmdComplete(CMD_SEEK, NexErrorCode.NONE);
        return 0;
    }

    /** Stops a playing or paused content; completion comes as command 8. */
    public int stop() {
        if (mState != STATE_PLAY && mState != STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        holdClock();
        setState(STATE_STOP);
        reportCmdComplete(CMD_STOP, NexErrorCode.NONE);
        return 0;
    }

    /** Closes a stopped content. */
    public int close() {
        if (mState != STATE_STOP) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        setState(STATE_CLOSED);
        return 0;
    }

    public int getCurrentPosition() {
        if (mClockStart < 0) {
            return mPosition;
        }
        return (int) Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mClockStart);
    }

    public int getContentInfoInt(int index) {
        return index == INFO_CONTENT_DURATION ? mDuration : 0;
    }

    /** No stream, so no stream or track information. */
    public NexContentInformation getContentInfo() {
        return new NexContentInformation();
    }

    /** Nothing is buffered ahead: there is no stream. */
    public int getBufferInfo(int stream, int index) {
        return 0;
    }

    public int GetRenderMode() {
        return 0;
    }

    // Settings a decoding engine would use; this one has nothing to apply them to.
    public void setRenderOption(int option) {}
    public void setProperty(NexProperty property, int value) {}
    public void setProperty(NexProperty property, String value) {}
    public void setVideoBitrates(int[] bitrates, int option) {}
    public void changeMaxBandWidth(int bandwidth) {}
    public void setCEA608CaptionChannel(int channel) {}
    public void setDebugLogs(int codecLog, int rendererLog, int protocolLog) {}
    public void setVolume(float volume) {}

    private void runClock() {
        mClockStart = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    private void holdClock() {
        mPosition = getCurrentPosition();
        mClockStart = -1;
        mHandler.removeCallbacks(mTick);
    }

    private void setState(final int state) {
        final int previous = mState;
        mState = state;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onStateChanged(NexPlayer.this, previous, state);
                }
            }
        });
    }

    private void reportCmdComplete(final int cmd, final NexErrorCode result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAsyncCmdComplete(NexPlayer.this, cmd, result.getIntegerCode(), 0, 0);
                }
            }
        });
    }

    /** First picture of a content: tells the renderer listener and the renderer its size. */
    private void reportVideoCreated() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoRendererListener != null) {
                    mVideoRendererListener.onVideoRenderPrepared(NexPlayer.this);
                    mVideoRendererListener.onVideoRenderCreate(NexPlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT, null);
                }
                if (mRenderer != null) {
                    mRenderer.onVideoCreated(VIDEO_WIDTH, VIDEO_HEIGHT);
                }
            }
        });
    }

    /** Player events. */
    public interface IListener {
        void onEndOfContent(NexPlayer mp);
        void onStartVideoTask(NexPlayer mp);
        void onStartAudioTask(NexPlayer mp);
        void onTime(NexPlayer mp, int msec);
        void onError(NexPlayer mp, NexErrorCode errorCode);
        void onSignalStatusChanged(NexPlayer mp, int previous, int current);
        void onStateChanged(NexPlayer mp, int previous, int current);
        void onRecordingErr(NexPlayer mp, int err);
        void onRecordingEnd(NexPlayer mp, int result);
        void onRecording(NexPlayer mp, int msec, int bytes);
        void onTimeshiftErr(NexPlayer mp, int err);
        void onTimeshift(NexPlayer mp, int start, int end);
        void onAsyncCmdComplete(NexPlayer mp, int command, int result, int param1, int param2);
        void onRTSPCommandTimeOut(NexPlayer mp);
        void onPauseSupervisionTimeOut(NexPlayer mp);
        void onDataInactivityTimeOut(NexPlayer mp);
        void onBufferingBegin(NexPlayer mp);
        void onBufferingEnd(NexPlayer mp);
        void onBuffering(NexPlayer mp, int progress);
        void onAudioRenderPrepared(NexPlayer mp);
        void onAudioRenderCreate(NexPlayer mp, int samplingRate, int channels);
        void onAudioRenderDelete(NexPlayer mp);
        void onTextRenderInit(NexPlayer mp, int trackCount);
        void onTextRenderRender(NexPlayer mp, int trackIndex, NexClosedCaption textInfo);
        void onTimedMetaRenderRender(NexPlayer mp, NexID3TagInformation timedMeta);
        void onStatusReport(NexPlayer mp, int msg, int param);
        void onDownloaderError(NexPlayer mp, int itemId, int err);
        void onDownloaderAsyncCmdComplete(NexPlayer mp, int itemId, int command, int result);
        void onDownloaderEventBegin(NexPlayer mp, int itemId, int result);
        void onDownloaderEventProgress(NexPlayer mp, int itemId, int percent, long downloaded, long total);
        void onDownloaderEventComplete(NexPlayer mp, int itemId);
        void onDownloaderEventState(NexPlayer mp, int itemId, int state);
        void onHTTPRequest(NexPlayer mp, String request);
        void onHTTPResponse(NexPlayer mp, String response);
        void onProgramTime(NexPlayer mp, String tag, int offset);
        void onPictureTimingInfo(NexPlayer mp, NexPictureTimingInfo[] infos);
        String onModifyHttpRequest(NexPlayer mp, int param, Object input);
    }

    /** Video picture events. */
    public interface IVideoRendererListener {
        void onVideoRenderPrepared(NexPlayer mp);
        void onVideoRenderCreate(NexPlayer mp, int width, int height, Object rgbBuffer);
        void onVideoRenderDelete(NexPlayer mp);
        void onVideoRenderRender(NexPlayer mp);
        void onVideoRenderCapture(NexPlayer mp, int width, int height, int pixelBytes, Object rgbBuffer);
    }

    public enum NexErrorCategory {
        NO_ERROR, API, BASE, AUTH, CONTENT_ERROR, NETWORK, NOT_SUPPORT, GENERAL, SYSTEM, DOWNLOADER, PROTOCOL, INTERNAL
    }

    /** Result codes of the commands. */
    public enum NexErrorCode {
        NONE(0, NexErrorCategory.NO_ERROR, "no error"),
        INVALID_PARAMETER(1, NexErrorCategory.API, "invalid parameter"),
        INVALID_STATE(2, NexErrorCategory.API, "invalid state");

        private final int mCode;
        private final NexErrorCategory mCategory;
        private final String mDesc;

        NexErrorCode(int code, NexErrorCategory category, String desc) {
            mCode = code;
            mCategory = category;
            mDesc = desc;
        }

        public int getIntegerCode() {
            return mCode;
        }

        public NexErrorCategory getCategory() {
            return mCategory;
        }

        public String getDesc() {
            return mDesc;
        }

        /** The code with this value, or null. */
        public static NexErrorCode fromIntegerValue(int code) {
            for (NexErrorCode errorCode : values()) {
                if (errorCode.mCode == code) {
                    return errorCode;
                }
            }
            return null;
        }
    }

    public enum NexProperty {
        AV_SYNC_OFFSET, DATA_INACTIVITY_TIMEOUT, ENABLE_CEA708, ENABLE_TRACKDOWN, HLS_RUNMODE,
        INITIAL_BUFFERING_DURATION, MAX_BW, MIN_BW, NEW_TRACK_SELECTION_MODE,
        PLAYABLE_FOR_NOT_SUPPORT_AUDIO_CODEC, PLAYABLE_FOR_NOT_SUPPORT_VIDEO_CODEC, PREFER_AV,
        PREFETCH_BUFFER_SIZE, RE_BUFFERING_DURATION, START_NEARESTBW, SUPPORT_EYE_PLEASER,
        TIMED_ID3_META_KEY, TIMESTAMP_DIFFERENCE_VDISP_SKIP, TIMESTAMP_DIFFERENCE_VDISP_WAIT
    }
}
