/*
 * Lets the user choose how often watch notifications fire, and saves that choice. onCreate
 * inflates the layout. initViews restores the last choice from shared preferences, wires the save
 * and cancel buttons to this activity's onClick, and turns the tail of an info string into a
 * tappable link. On save, onClick maps the checked radio button's label to an interval code of 0,
 * 1 or 30, stores the code and the button id, and passes the code to CommonFunctions.setAlarmTime.
 * Cancel and the action bar's up button both close the screen without saving.
 */
package is.gem.wear;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import is.gem.wear.utils.CommonFunctions;
import is.gem.wear.utils.TouchableSpan;

public class SettingsScreen extends FragmentActivity implements View.OnClickListener {
	private Button btnSave, btnCancel;

	/**
	 * View id of the radio button last saved under "selectedId"; 0 is treated as nothing saved.
	 */
	int mSelectedRadioID=0;

	private RadioGroup mAlarmTimeGrp;

	private RadioButton mRadioIntervalBtn;

	private RadioButton mRadioButtonForTwiceDay;

	private RadioButton mRadioButtonForthirty;

	private RadioButton mRadioButtonForHour;
	
	TextView mInfoLinktv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_screen);
		initViews();
	}

	private void initViews() {
		ActionBar mAction=getActionBar();
		mAction.setLogo(R.drawable.ic_launcher);
		mAction.setDisplayUseLogoEnabled(true);
		mAction.setDisplayShowHomeEnabled(true);
		mAction.setDisplayHomeAsUpEnabled(true);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.cancel);

		mAlarmTimeGrp=(RadioGroup)findViewById(R.id.alramtimegrp);

		// onClick writes these under the same key strings, so the keys must match exactly in both
		// places.
		mSelectedRadioID=CommonFunctions.getSaveIntSharePrefs(this, "selectedId");
		int mAlarmInterval=CommonFunctions.getSaveIntSharePrefs(this, "Alarm Interval");

		mRadioButtonForHour=(RadioButton)findViewById(R.id.onehourradiobtn);
		mRadioButtonForthirty=(RadioButton)findViewById(R.id.thirtyminradiobtn);
		mRadioButtonForTwiceDay=(RadioButton)findViewById(R.id.twiceadayradiobtn);

		if(mSelectedRadioID!=0)
			mAlarmTimeGrp.check(mSelectedRadioID);

		// This runs after the saved id is checked and wins over it, because checking one button in
		// a RadioGroup unchecks the others. Code 0 selects twice a day, 1 selects one hour, and
		// any other value, such as a saved 30, selects thirty minutes.
		if(mAlarmInterval==0){
			mRadioButtonForTwiceDay.setChecked(true);
		}
		else if(mAlarmInterval==1){
			mRadioButtonForHour.setChecked(true);
		}
		else
			mRadioButtonForthirty.setChecked(true);

		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		 mInfoLinktv = (TextView) findViewById(R.id.infolink);
		 // Characters from index 30 to the end are underlined and made touchable, so the string
		 // must have at least 30 characters or setSpan throws IndexOutOfBoundsException.
		 Spannable mSpanableString = new SpannableStringBuilder(getResources().getString(R.string.gem_info));
		 mSpanableString.setSpan(new UnderlineSpan(), 30, mSpanableString.length(), 0);
		 TouchableSpan mTouchableSpan = new TouchableSpan(SettingsScreen.this, Color.BLUE);
		 mSpanableString.setSpan(mTouchableSpan, 30, mSpanableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 // LinkMovementMethod routes taps on the TextView to the clickable span.
		 mInfoLinktv.setMovementMethod(LinkMovementMethod.getInstance());
		 mInfoLinktv.setText(mSpanableString);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View mView) {
		// The chosen button is found by comparing its label, ignoring case, to string resources,
		// so a label changed without its resource no longer matches and falls back to code 0.
		if (mView.getId() == R.id.btnSave) {
			int selectedId = mAlarmTimeGrp.getCheckedRadioButtonId();
			mRadioIntervalBtn = (RadioButton) findViewById(selectedId);
			int mAlarmInterval=0;
			String mToastValue="";
			if(mRadioIntervalBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.twice_a_day)))
			{
				mAlarmInterval=0;
				mToastValue=getResources().getString(R.string.twice_a_day);
			}
			else if(mRadioIntervalBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string._1_hour)))
			{
				mAlarmInterval=1;
				mToastValue=getResources().getString(R.string._1_hour);
			}
			else if(mRadioIntervalBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string._30_minute)))
			{
				mAlarmInterval=30;
				mToastValue=getResources().getString(R.string._30_minute);
			}
			else{
				mAlarmInterval=0;
				mToastValue=getResources().getString(R.string.twice_a_day);
			}

			// For thirty minutes, 30 is stored here and initViews maps it back through its final
			// else branch.
			CommonFunctions.saveIntSharePrefs(this, selectedId, "selectedId");
			CommonFunctions.saveIntSharePrefs(this, mAlarmInterval, "Alarm Interval");
			CommonFunctions.setAlarmTime(mAlarmInterval, SettingsScreen.this);
			
			Toast.makeText(SettingsScreen.this, "Watch Notifications Set at "+mToastValue, Toast.LENGTH_LONG).show();
		} else if (mView.getId() == R.id.cancel) {
			finish();
		}
	}
}
