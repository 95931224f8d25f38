// Stand-in for the support library's AppCompatActivity (obfuscated name), built on the framework Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class b extends Activity {

    /** Makes the layout's toolbar the action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar set by a(Toolbar). */
    public a g() {
        return new a(getActionBar());
    }
}
