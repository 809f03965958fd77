/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb), which can't be had here: its feedback
 * screen lives in the service, so asking for it is written to the log.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        // Unlike the real agent, opens nothing.
        Log.i("FeedbackAgent", "feedback screen of the service asked for by "
                + context.getClass().getSimpleName());
    }
}
