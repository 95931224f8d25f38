/*
 * Counts app launches in the private "apprater" preferences and, once the fifth launch comes at
 * least a day after the first recorded launch, shows a dialog asking the user to rate the app.
 * countLaunchAndPrompt passes its open editor into showRateDialog, so the dialog's "no" button can
 * set dontshowagain, which stops all later counting and prompting.
 */
package br.com.belvatra.whatsappmediasafe.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.belvatra.whatsappmediasafe.R;

public class AppRater
{
	public static void countLaunchAndPrompt(final Context mContex)
	{
		SharedPreferences prefs = mContex.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once dontshowagain is set, the method returns before the counter is touched.
		if (prefs.getBoolean("dontshowagain", false))
		{
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been stored yet.
		if (dateFirstLaunch == 0)
		{
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", dateFirstLaunch);
		}

        // With a first launch at time T, the prompt comes no earlier than a day later.
        if (launchCount >= 5 && System.currentTimeMillis() >= dateFirstLaunch + DateUtils.DAY_IN_MILLIS)
		{
			// The dialog only shows and does not wait for a click, so apply below still saves the
			// counter. For example, launches 1 to 4 never prompt, launch 5 prompts if a day has
			// passed, and after "remind" each later launch prompts again.
			showRateDialog(mContex, editor);
		}

		editor.apply();
	}

	public static void showRateDialog(final Context mContex, final SharedPreferences.Editor editor)
	{
		final Dialog dialog = new Dialog(mContex);
		dialog.setTitle(R.string.item_rate_title);

		LinearLayout ll = new LinearLayout(mContex);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContex);
		tv.setText(R.string.item_rate_text);
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button rateButton = new Button(mContex);
		rateButton.setText(R.string.item_rate_title);
		rateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					mContex.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.belvatra.whatsappmediasafe")));
				} catch (ActivityNotFoundException e) {
					// No app-store app handles market: links, so the store's web page opens instead.
					mContex.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.com.belvatra.whatsappmediasafe")));
				}
				dialog.dismiss();
			}
		});
		ll.addView(rateButton);

		Button remindButton = new Button(mContex);
		remindButton.setText(R.string.item_rate_remember);
		remindButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(remindButton);

		Button noButton = new Button(mContex);
		noButton.setText(R.string.item_rate_no);
		noButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editor != null)
				{
					// commit writes dontshowagain together with any edits still pending on the
					// shared editor.
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		ll.addView(noButton);
		dialog.setContentView(ll);
		dialog.show();

	}
}
