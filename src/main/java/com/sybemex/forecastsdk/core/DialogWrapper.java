/*
 * Presents a DialogFragment either as an ordinary floating dialog or full screen inside this
 * activity, chosen by a process-wide static flag read at each start call. In the wrapped path, the
 * dialog class name and its arguments travel as Intent extras. onCreate rebuilds the fragment from
 * them, marks the args with fullScreen=true and adds it under the tag "wrapped_dialog". Results
 * come back through endDialog, which checks the hosting activity to pick the matching route: an
 * activity result for wrapped dialogs, or the target fragment's onActivityResult for normal ones.
 */
package com.sybemex.forecastsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybemex.forecastsdk.R;

public class DialogWrapper extends FragmentActivity {
    /**
     * Static and shared by every caller in the process; changing it affects only dialogs started
     * afterwards, not ones already showing.
     */
    public static boolean fullScreenPreferred = true;
    /**
     * Implemented by wrapped fragments that need to react when a back press closes the host
     * activity.
     */
    public interface WrappedDialog {
        void onWrapperExit();
    }

    /**
     * A dialog hosted by this activity returns its result through setResult and finish, which
     * reaches the caller's onActivityResult only if it was launched with startDialogForResult. A
     * normal dialog instead calls its target fragment directly, using the request code stored by
     * setTargetFragment. With no target the result is dropped and the dialog just dismisses.
     */
    public static void endDialog(DialogFragment frag, int resultCode, Intent data) {
        Activity activity = frag.getActivity();
        if (activity instanceof DialogWrapper) {
            activity.setResult(resultCode, data);
            activity.finish();
        } else {
            Fragment target = frag.getTargetFragment();
            if (target != null) {
                target.onActivityResult(frag.getTargetRequestCode(), resultCode, data);
            }
            frag.dismiss();
        }
    }

    public static void setFullScreenPreferred(boolean wantsFullscreen) {
        fullScreenPreferred = wantsFullscreen;
    }

    /**
     * Same routing as startDialogForResult, but no result is expected; tag is used only by the
     * normal path.
     */
    public static void startDialog(Fragment f, Bundle args, Class<? extends DialogFragment> dialogClass, String tag) {
        if (fullScreenPreferred) {
            DialogWrapper.startWrappedDialog(f, args, dialogClass);
        } else {
            DialogWrapper.startNormalDialog(f, args, dialogClass, tag);
        }
    }

    public static void startDialogForResult(Fragment f, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode, String tag) {
        if (fullScreenPreferred) {
            DialogWrapper.startWrappedDialogForResult(f, args, dialogClass, requestCode);
        } else {
            DialogWrapper.startNormalDialogForResult(f, args, dialogClass, requestCode, tag);
        }
    }

    public static void startNormalDialog(Fragment f, Bundle args, Class<? extends DialogFragment> dialogClass, String tag) {
        DialogFragment dialog;
        FragmentActivity activity = f.getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Fragment.instantiate builds the dialog reflectively from the class name, so the class
        // needs a public no-argument constructor.
        dialog = (DialogFragment)Fragment.instantiate(activity, dialogClass.getName(), args);
        dialog.show(fm, tag);
    }

    public static void startNormalDialogForResult(Fragment f, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode, String tag) {
        FragmentActivity activity = f.getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment)Fragment.instantiate(activity, dialogClass.getName(), args);
        // Stores f and requestCode on the dialog so endDialog can route the result back to f.
        dialog.setTargetFragment(f, requestCode);
        dialog.show(fm, tag);
    }

    public static void startWrappedDialog(Fragment f, Bundle args, Class<? extends DialogFragment> dialogClass) {
        FragmentActivity activity = f.getActivity();
        Intent i = new Intent(activity, DialogWrapper.class);
        // These extras are the only way the new activity learns which dialog to build, so their
        // keys must match those read in onCreate. Callers must pass a non-null args bundle, since
        // onCreate writes into it.
        i.putExtra("args", args);
        i.putExtra("fragmentName", dialogClass.getName());
        f.startActivity(i);
    }

    public static void startWrappedDialogForResult(Fragment f, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode) {
        FragmentActivity activity = f.getActivity();
        Intent i = new Intent(activity, DialogWrapper.class);
        i.putExtra("args", args);
        i.putExtra("fragmentName", dialogClass.getName());
        f.startActivityForResult(i, requestCode);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag("wrapped_dialog");
        // Lets the wrapped fragment react before the default handling finishes the activity.
        if (frag instanceof WrappedDialog) {
            ((WrappedDialog)frag).onWrapperExit();
        }
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.menu_frame);
        FragmentManager fm = this.getSupportFragmentManager();
        // When the activity is recreated, the fragment manager has already restored the wrapped
        // fragment; adding another here would duplicate it.
        if (fm.findFragmentByTag("wrapped_dialog") != null) {
            return;
        }
        Intent i = this.getIntent();
        Bundle args = i.getBundleExtra("args");
        // Tells the fragment it is shown full screen inside the wrapper rather than as a floating
        // dialog.
        args.putBoolean("fullScreen", true);
        DialogFragment d = (DialogFragment)Fragment.instantiate(this, i.getStringExtra("fragmentName"), args);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.menu_frame, d, "wrapped_dialog");
        trans.commit();
    }
}
