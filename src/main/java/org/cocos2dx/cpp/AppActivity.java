package org.cocos2dx.cpp;

import android.os.Bundle;

import elviTec.data.KKJGameServiceActivity;

/**
 * The app's launcher activity. Every bridge in elviTec reaches the running app through instance.
 */
public class AppActivity extends KKJGameServiceActivity {

    public static AppActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so instance is still null while the parent's onCreate runs.
        instance = this;
    }
}
