/*
 * An empty Activity subclass that adds nothing to the platform's Activity.
 */
package alrera.makemeold.agepreditctor.agingface.home;

import android.app.Activity;

public class BaseActivity extends Activity {
}
