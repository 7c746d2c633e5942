// Stand-in for the Tingyun (networkbench) NBSAsyncTaskInstrumentation: executes the AsyncTask it
// wraps.
package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

public class NBSAsyncTaskInstrumentation {

    @SuppressWarnings("unchecked")
    public static AsyncTask execute(AsyncTask task, Object... params) {
        return task.execute(params);
    }
}
