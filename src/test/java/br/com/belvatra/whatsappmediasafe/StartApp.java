/*
 * Starts the launcher activity with storage mounted, then follows the first intent it starts by
 * building and setting up that activity from the same intent. It prints both activity names, the
 * opened screen's title, and the texts of its visible views, which print collects by walking the
 * view tree depth first.
 */
package br.com.belvatra.whatsappmediasafe;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import br.com.belvatra.whatsappmediasafe.login.LauncherCheckActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the app from its launcher activity on a host whose
 * storage is mounted and prints the screen that opens and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = Robolectric.setupActivity(LauncherCheckActivity.class);
        // Only the first started intent is followed; if the launcher starts nothing, only its own
        // name is printed.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Launcher: " + launcher.getClass().getSimpleName() + " -> "
                + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next != null) {
            // The target class is loaded by name from the intent, and the intent is passed on so
            // the screen sees its extras.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
            print(screen.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text, else the hint in brackets, else nothing. EditText fields are
            // TextViews, so empty inputs print their hint.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
