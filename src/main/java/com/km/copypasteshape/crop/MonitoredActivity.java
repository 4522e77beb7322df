package com.km.copypasteshape.crop;

import android.app.Activity;

/** Base of the activities that run background jobs through Util.startBackgroundJob. */
public class MonitoredActivity extends Activity {
}
