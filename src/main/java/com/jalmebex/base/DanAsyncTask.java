/*
 * Base async task: no params, Integer progress, DanResponse result.
 */
package com.jalmebex.base;

import android.os.AsyncTask;

public abstract class DanAsyncTask extends AsyncTask<Void, Integer, DanResponse> {



}
