// Stand-in for the loopj android-async-http TextHttpResponseHandler: the answer body is
// handed over as a String, as AsyncHttpResponseHandler already does here.
package com.loopj.android.http;

public class TextHttpResponseHandler extends AsyncHttpResponseHandler {
}
