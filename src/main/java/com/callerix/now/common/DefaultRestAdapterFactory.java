/*
 * Builds Retrofit RestAdapter builders whose HTTP client can save a copy of each successful
 * response body to a named file in the application's files directory. The no-argument construct
 * gives a client that never caches. construct(filename) gives a client that, after a request
 * answered 200 or 202, reads the whole body into memory, hands a copy to
 * NflNowApplication.cacheFile and returns a new Response carrying the same bytes.
 */
package com.callerix.now.common;

import com.callerix.now.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.mime.TypedByteArray;

/**
 * The Default RestAdapter Factory class for our retrofit clients
 */
public class DefaultRestAdapterFactory implements EndptMgr.RestAdapterFactory {

    private static final String TAG = DefaultRestAdapterFactory.class.getSimpleName();
    private static void logd(String msg) { Logger.d(TAG, msg); }

    @Override
    public RestAdapter.Builder construct() {
        // Each call returns a fresh builder with its own client; the endpoint and other options
        // are left for the caller to set.
        return new RestAdapter.Builder()
                .setClient(new DefaultClient());
    }

    @Override
    public RestAdapter.Builder construct(String filename) {
        return new RestAdapter.Builder()
                .setClient(new DefaultClient(filename));
    }

    class DefaultClient extends UrlConnectionClient {
        /**
         * Stays null for the no-argument constructor, which turns caching off in execute.
         */
        private String mCachedFileName = null;

        public DefaultClient() { }

        public DefaultClient(String cachedFileName) {
            mCachedFileName = cachedFileName;
        }

        @Override
        public Response execute(Request request) throws IOException {
            String url = request.getUrl();
            Response response = super.execute(request);
            // Only successful responses (200 OK / 202 Accepted) are cached
            if ((response.getStatus() == 202 ||
                    response.getStatus() == 200) &&
                    mCachedFileName != null) {
                Logger.d(TAG, "Caching response for url '%s' in file '%s'",
                        url, mCachedFileName);
                // Any other status, such as 204 or an error, passes through with its original,
                // unread body.
                response = cacheResponse(response);
            }
            return response;
        }

        /**
         * The original body stream can be read only once, so after draining it the method returns
         * a new Response whose TypedByteArray body holds the same bytes, keeping the URL, status,
         * reason, headers and MIME type. An IOException from reading or from cacheFile propagates
         * out of execute.
         */
        private Response cacheResponse(Response response) throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = response.getBody().in();
            byte[] buffer = new byte[1024];
            int len = 0;
            int streamlen = 0;
            while ((len = is.read(buffer)) > -1) {
                // streamlen ends equal to the total number of bytes read, which sizes the array
                // filled below.
                streamlen += len;
                baos.write(buffer, 0, len);
            }
            is.close();
            baos.flush();
            InputStream cacheStream = new ByteArrayInputStream(baos.toByteArray());
            NflNowApplication.instance().cacheFile(cacheStream, mCachedFileName);
            ByteArrayInputStream bodyStream = new ByteArrayInputStream(baos.toByteArray());
            byte[] bytes = new byte[streamlen];
            DataInputStream dis = new DataInputStream(bodyStream);
            dis.readFully(bytes);
            dis.close();
            return new Response(response.getUrl(), response.getStatus(), response.getReason(),
                    response.getHeaders(), new TypedByteArray(response.getBody().mimeType(), bytes));
        }
    }
}
