/*
 * Stand-in for the yzq zxing scanner library's camera screen, which no registry here serves. The camera is a
 * device and there is none here: the screen says so and returns without a result. A real scanner returns
 * RESULT_OK with the decoded text in the "codedContent" extra.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
