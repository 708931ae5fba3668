package app.network;

import android.graphics.Bitmap;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves http and https URIs through the Downloader and reports whether each result came from the
 * disk cache or the network.
 */
class NetworkRequestHandler extends RequestHandler {
    private final Downloader downloader;
    private final DownloadStats stats;

    public NetworkRequestHandler(Downloader downloader, DownloadStats stats) {
        this.downloader = downloader;
        this.stats = stats;
    }

    @Override
    public boolean canHandle(Request data) {
        String scheme = data.uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    @Override
    public RequestHandler.RequestResult load(Request data, int networkPolicy) throws IOException {
        Downloader.DownloadResponse response = this.downloader.load(data.uri, data.networkPolicy);
        if(response == null) {
            return null;
        } else {
            // A response served from the cache is reported as DISK, and every other response as
            // NETWORK.
            ImageSource.SourceKind loadedFrom = response.fromCache?ImageSource.SourceKind.DISK:ImageSource.SourceKind.NETWORK;
            Bitmap bitmap = response.getBitmap();
            if(bitmap != null) {
                return new RequestHandler.RequestResult(bitmap, loadedFrom);
            } else {
                InputStream is = response.getInputStream();
                if(is == null) {
                    return null;
                } else {
                    // An empty response served from the cache is treated as an error.
                    if(loadedFrom == ImageSource.SourceKind.DISK && response.getContentLength() == 0) {
                        // The caller never receives this stream, so it is closed here before the
                        // exception is thrown.
                        IoUtils.closeQuietly(is);
                        throw new ResponseException("Received response with 0 content-length header.");
                    }

                    // Only network responses with a known positive length are counted, so cache
                    // hits and unknown or negative lengths never reach the stats.
                    if(loadedFrom == ImageSource.SourceKind.NETWORK && response.getContentLength() > 0) {
                        this.stats.recordDownloadedBytes(response.getContentLength());
                    }

                    return new RequestHandler.RequestResult(is, loadedFrom);
                }
            }
        }
    }

    @Override
    boolean supportsReplay() {
        return true;
    }

    @Override
    int getThumbnails() {
        return 2;
    }

    @Override
    boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
        // Retries when no network info is available or the network is connected; airplane mode is
        // not consulted.
        return info == null || info.isConnected();
    }

    static class ResponseException extends IOException {
        public ResponseException(String message) {
            super(message);
        }
    }
}
