package net.norvilor;

/**
 * Holds the URL builder's parse results, the constants UrlErrorSwitchMap maps.
 */
class Url {
    static class Builder {
        enum ParseResult { SUCCESS, MISSING_SCHEME, UNSUPPORTED_SCHEME, INVALID_PORT, INVALID_HOST }
    }
}
