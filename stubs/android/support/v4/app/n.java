// Stand-in for the support library's Fragment (obfuscated name), built on the framework Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class n extends Fragment {

    /** Builds the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Takes a permission result. */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Resume; subclasses call super. */
    public void o() {
        super.onResume();
    }

    /** Pause; subclasses call super. */
    public void p() {
        super.onPause();
    }

    /** Destroy; subclasses call super. */
    public void q() {
        super.onDestroy();
    }

    public final Activity g() {
        return getActivity();
    }

    public final Resources h() {
        return getResources();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public final void onResume() {
        o();
    }

    @Override
    public final void onPause() {
        p();
    }

    @Override
    public final void onDestroy() {
        q();
    }
}
