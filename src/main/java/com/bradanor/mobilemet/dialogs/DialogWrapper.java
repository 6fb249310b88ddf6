/*
 * Opens a DialogFragment in one of two ways. As an ordinary dialog, it floats over the host
 * fragment's activity. When the static fullScreenPreferred is true (the default), it opens inside
 * this activity as a fragment tagged "wrapped_dialog". The wrapped path carries the fragment class
 * name and argument bundle in the intent; onCreate rebuilds the fragment from them and adds
 * "fullScreen" true to its arguments. endDialog closes whichever way was used and delivers the
 * result either as this activity's result or straight to the target fragment's onActivityResult.
 */
package com.bradanor.mobilemet.dialogs;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.mobilemet.R;

public class DialogWrapper extends FragmentActivity {
	/**
	 * Process-wide switch that is read at each start call, so changing it affects only dialogs
	 * started afterward.
	 */
	public static boolean fullScreenPreferred = true;

	public interface WrappedDialog {
		void onWrapperExit();
	}

	public static void setFullScreenPreferred(boolean fullScreen) {
		fullScreenPreferred = fullScreen;
	}

	static public void startDialog(Fragment host, Bundle args, Class<? extends DialogFragment> dialogFragment, String tag) {
		if (fullScreenPreferred) {
			startWrappedDialog(host, args, dialogFragment);
		} else {
			startNormalDialog(host, args, dialogFragment, tag);
		}
	}

	static public void startDialogForResult(Fragment host, Bundle args, Class<? extends DialogFragment> dialogFragment, int requestCode, String tag) {
		if (fullScreenPreferred) {
			startWrappedDialogForResult(host, args, dialogFragment, requestCode);
		} else {
			startNormalDialogForResult(host, args, dialogFragment, requestCode, tag);
		}
	}

	static public void startNormalDialog(Fragment host, Bundle args, Class<? extends DialogFragment> dialogFragment, String tag) {
		FragmentActivity act = host.getActivity();

		FragmentManager fm = act.getSupportFragmentManager();

		FragmentFactory factory = fm.getFragmentFactory();

		// The fragment is built by class name through the manager's factory, so the class must be
		// something that factory can construct.
		DialogFragment frag = (DialogFragment) factory.instantiate(act.getClassLoader(), dialogFragment.getName());

		frag.setArguments(args);

		frag.show(fm, tag);
	}

	static public void startNormalDialogForResult(Fragment host, Bundle args, Class<? extends DialogFragment> dialogFragment, int requestCode, String tag) {
		FragmentActivity act = host.getActivity();

		FragmentManager fm = act.getSupportFragmentManager();

		FragmentFactory factory = fm.getFragmentFactory();

		DialogFragment frag = (DialogFragment) factory.instantiate(act.getClassLoader(), dialogFragment.getName());

		frag.setArguments(args);

		// endDialog reads the target fragment and request code to send the result back to host.
		frag.setTargetFragment(host, requestCode);

		frag.show(fm, tag);
	}

	static public void startWrappedDialog(Fragment host, Bundle args, Class<? extends DialogFragment> dialogFragment) {
		FragmentActivity act = host.getActivity();

		Intent intent = new Intent(act, DialogWrapper.class);

		// onCreate reads this bundle back and puts a key into it, so args must be non-null on the
		// wrapped path.
		intent.putExtra("args", args);
		intent.putExtra("fragmentName", dialogFragment.getName());

		host.startActivity(intent);
	}


	static public void startWrappedDialogForResult(Fragment host, Bundle args, Class<? extends DialogFragment> dialogFragment, int requestCode) {
		FragmentActivity act = host.getActivity();

		Intent intent = new Intent(act, DialogWrapper.class);

		intent.putExtra("args", args);
		intent.putExtra("fragmentName", dialogFragment.getName());

		// The result reaches host's onActivityResult with requestCode after endDialog sets the
		// wrapper's result and finishes it.
		host.startActivityForResult(intent, requestCode);
	}

	static public void endDialog(DialogFragment whichDialog, int resultCode, Intent data) {
		//we need to check whether this was started by DialogWrapper or not
		FragmentActivity wrapper = whichDialog.getActivity();
		// A DialogWrapper activity means the wrapped path was used; any other activity means the
		// dialog is floating over its host.
		if (wrapper instanceof DialogWrapper) {
			//sent in via DialogWrapper
			wrapper.setResult(resultCode, data);
			wrapper.finish();
		} else {
			//launched directly, so just sent result up directly
			Fragment host = whichDialog.getTargetFragment();
			//Dialogs are assumed to be Fragments due to setTargetFragment
			if (host != null) {
				// Without a target fragment, as with startNormalDialog, no result is delivered and
				// the dialog is only dismissed.
				host.onActivityResult(whichDialog.getTargetRequestCode(), resultCode, data);
			}
			whichDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// fragment must handle back button first, then activity (fragment on top of activity)
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentByTag("wrapped_dialog");
		// Runs before super so the fragment can react while it is still attached.
		if (frag instanceof WrappedDialog) {
			((WrappedDialog) frag).onWrapperExit();
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_frame);

		FragmentManager fm = this.getSupportFragmentManager();

		// After recreation the fragment manager restores the fragment itself; adding it again
		// would stack a second copy.
		Fragment frag = fm.findFragmentByTag("wrapped_dialog"); //if we're re-starting fragment will already be defined
		if (frag != null) {
			//fragment is still being shown, just bail
			return;
		}

		Intent intent = getIntent();

		Bundle bundle = intent.getBundleExtra("args");

		// This adds a key to the bundle taken from the intent; dialogs can read "fullScreen" to
		// adjust their layout.
		bundle.putBoolean("fullScreen", true); //in wrapped dialog so we are going full screen-ish

		String fragmentName = intent.getStringExtra("fragmentName");

		FragmentFactory factory = fm.getFragmentFactory();

		DialogFragment fragment = (DialogFragment) factory.instantiate(getClassLoader(), fragmentName);

		fragment.setArguments(bundle);

		FragmentTransaction trans = fm.beginTransaction();

		trans.add(R.id.menu_frame, fragment, "wrapped_dialog");
		trans.commit();
	}
}
