// Stand-in for the JPush SDK's InstrumentedActivity: JPush's statistics base activity; with no
// statistics to report it is a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
