// Stand-in for the Facebook SDK's Sharer: the Result a share dialog reports on completion.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
