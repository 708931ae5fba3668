package com.dorritix.xftool.util.c;

import net.norvilor.L;
import net.norvilor.S;
import net.norvilor.k;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.util.Logger;

class SaveStatusCallback implements k {
    final CharlesClient owner;

    SaveStatusCallback(CharlesClient o) {
        this.owner = o;
    }

    @Override
    public void onFailure(L request, IOException e) {

    }

    @Override
    public void onResponse(S response) throws IOException {
        String rsp = response.a().t();
        Logger.log("XFCharlesTool", "reqSaveProductStatus onResponse result:" + rsp);
        try {
            JSONObject jsonObj = new JSONObject(rsp);
            int backCode = jsonObj.getInt("code");
            String errorMsg = "";
            if (backCode == 200) {
                // nothing to do on success
            } else if (backCode == 1001) {
                errorMsg = "reqSaveProductStatus error code 1001";
                Logger.error("XFCharlesTool", errorMsg);
            } else if (backCode == 500) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                errorMsg = "reqSaveProductStatus error see log";
                Logger.error("XFCharlesTool", errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
