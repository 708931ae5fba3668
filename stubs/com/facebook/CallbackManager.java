// Stand-in for the Facebook SDK's CallbackManager: the stand-in login and share answer their callbacks directly, so no activity result is ever theirs to take.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
