/*
 * Shows a terms dialog until the user accepts. showIfNeeded checks the "termsAccepted" flag in the
 * "settings" preferences and shows the dialog only while it is false. The OK button stores the
 * flag, marks the dialog accepted, then dismisses. Any other way of closing leaves accepted false,
 * so onDismiss finishes the hosting activity.
 */
package com.bradanor.mobilemet.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bradanor.mobilemet.R;

public class AcceptTermsPopupDialog extends DialogFragment {
	private boolean accepted;

	public static void showIfNeeded(Context context, FragmentManager fragmentManager) {
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

		// A missing key reads as false, so a first run always shows the dialog.
		if (settings.getBoolean("termsAccepted", false)) {
			// already accepted terms!
			return;
		}

		AcceptTermsPopupDialog dialog = new AcceptTermsPopupDialog();

		dialog.show(fragmentManager, "accept_terms");
	}

	public AcceptTermsPopupDialog() {
		accepted = false;
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BaronWxDialogTheme);
		builder.setTitle(R.string.app_name);

		View v = requireActivity().getLayoutInflater().inflate(R.layout.accept_terms_dialog, null);

		TextView tv = v.findViewById(R.id.message);

		// The link target is the termsAndConditions string resource, wrapped in an anchor so the
		// LinkMovementMethod set below makes it tappable.
		String titledUrl = String.format("<a href=\"%s\">Terms & Conditions</a>", getString(R.string.termsAndConditions));
		tv.setText(Html.fromHtml(String.format("By using this app, you agree to our %s", titledUrl)));
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		v.findViewById(R.id.okButton).setOnClickListener(button -> {
			// This must be set before dismiss, because dismiss leads to onDismiss, which checks
			// this flag.
			accepted = true;

			//save that the user accepted the terms
			SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean("termsAccepted", true);

			// commit writes synchronously, so the flag is stored before the dialog closes.
			editor.commit();

			dismiss();
		});

		builder.setView(v);

		Dialog dialog = builder.create();
		// Touching outside cannot close the dialog. The back button can still cancel it, which
		// ends in onDismiss finishing the activity.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);

		if (!accepted) {
			// terms not accepted, close the activity
			Activity activity = getActivity();
			// A rotation also dismisses the dialog; the activity comes back with the dialog shown again.
			if (activity != null && !activity.isChangingConfigurations()) {
				activity.finish();
			}
		}
	}
}
