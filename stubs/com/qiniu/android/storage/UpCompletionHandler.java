// Stand-in for the Qiniu Android SDK's UpCompletionHandler: told the outcome of an upload (the JSON holds "hash" and "key").
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
