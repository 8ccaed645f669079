// Stand-in for appcompat-v7's AppCompatActivity (an AAR that Maven puts on no class path): a plain Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
