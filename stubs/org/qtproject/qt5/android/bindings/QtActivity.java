package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

import org.qtproject.qt5.android.QtNative;

/**
 * Stand-in for Qt's activity base class (the host): once created, it is what QtNative.activity()
 * returns. It loads no Qt libraries and starts no C++ side.
 */
public class QtActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QtNative.setActivity(this);
    }
}
