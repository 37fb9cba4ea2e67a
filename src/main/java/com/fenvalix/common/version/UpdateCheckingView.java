package com.fenvalix.common.version;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalix.common.R;

/**
 * View that notifies the user about updates.
 */
public class UpdateCheckingView extends LinearLayout {
	
	private final DefaultUpdateCheckerImplementation defaultUpdateCheckerImplementation;
	private TextView checkingTextView;
	private Button updateButton;
	private final Context context;
	private final int checkingTextStringId;
	private final int newVersionAvailableStringId;
	
	/**
	 * Constructor of the class.
	 * @param context
	 * 	The context. UI-thread context, for dialogs and such.
	 * @param attributeSet
	 * 	The android attributes.
	 */
	public UpdateCheckingView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// The checker is created per view, so each view keeps its own cached enabled flag.
		this.defaultUpdateCheckerImplementation = new DefaultUpdateCheckerImplementation(context);
		this.context = context;
		checkingTextStringId = R.string.update_checking_text;
		newVersionAvailableStringId = R.string.update_checking_new_version_text;
	}
	
	private void offerDisabling() {
		new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.disable_update_checks_title)
			.setMessage(R.string.disable_update_checks_text)
			.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only later checks are affected; this view stays visible until it is rebuilt.
					defaultUpdateCheckerImplementation.setUpdateCheckingEnabled(false);	
				}
			})
			.setNegativeButton(R.string.text_no, null)
			.show();
	}
	
	/**
	 * Internal class that shows the Android Market for this application.
	 */
	private class UpdateClickedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the store listing for this application's own package name.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No store app on this device: nothing to open.
			}
		}
	}
	
	/**
	 * Internal class that sets state on result.
	 */
	private class CheckStatusCallback implements INewVersionCallback {
		
		@Override
		public void failedToCheckNewVersion() {
			// Just hide the whole thing in such case.
			setVisibility(View.GONE);
		}

		@Override
		public void newVersionAvailable() {
			// Called on the UI thread from onPostExecute, so views can be touched directly.
			checkingTextView.setText(newVersionAvailableStringId);
			updateButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void noNewVersionAvailable() {
			// Hide since we're current anyway.
			setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Need to find the relevant sub-views.
		checkingTextView = (TextView)getChildAt(0);
		checkingTextView.setGravity(Gravity.CENTER_VERTICAL);
		updateButton = (Button)getChildAt(1);
		updateButton.getBackground().setColorFilter(0xffe06060, PorterDuff.Mode.MULTIPLY);
		updateButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The button stays hidden until a newer version is reported.
		updateButton.setVisibility(GONE);
		
		// A false result means checking is disabled or was done too recently, so the whole view is
		// hidden.
		if (!defaultUpdateCheckerImplementation.asynchronousUpdateCheck(new CheckStatusCallback())) {
			setVisibility(GONE);
		} else {
			checkingTextView.setText(checkingTextStringId);
			updateButton.setOnClickListener(new UpdateClickedListener());
		}
		
		setLongClickable(true);
		// A long press on the view offers to turn off update checks.
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				offerDisabling();
				return true;
			}
		});
	}
}
