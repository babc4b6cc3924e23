/*
 * Shows a language picker dialog: a list built from a string array with one checkbox ticked, which
 * starts on the index saved in preferences. Tapping a checkbox moves the selection. Done maps
 * index 0, 1 or 2 to en, de or fr, applies that locale, saves the index and tells the host
 * activity; Abort only closes. The adapter's getView and the click handlers share
 * current_list_position, so the ticked row and the applied language always come from the same
 * value.
 */
package com.valrorex.app.redeemcoupon.dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorex.app.R;
import com.valrorex.app.analytics.AnalyticsConstants;
import com.valrorex.app.analytics.AnalyticsHelper;
import com.valrorex.app.help.HelpActivity;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;

import java.util.Locale;

public class DialogHelper extends DialogFragment implements View.OnClickListener {

	private ListView languagelist = null;

	private TextView abort = null;
	private TextView done = null;

	private String[] languagearray = null;
	private MyAdapter adapter = null;

	/**
	 * Index the dialog opened with; it is used only for the screen metric below.
	 */
	int current_language = 0;

	/**
	 * Live selection, written by checkbox clicks and read by getView and by the Done branch.
	 */
	public int current_list_position = 0;

	private Locale myLocale;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.languagesview, container, false);
		// Window features must be requested before the dialog's content is set, which happens
		// after this method returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		languagelist = v.findViewById(R.id.lanlist);
		abort = v.findViewById(R.id.abort);
		done = v.findViewById(R.id.done);

		languagearray = getResources().getStringArray(R.array.languagesarray);

		// A saved value that is not a number, such as "x", throws and falls back to 0 (English);
		// nothing saved gives the default "0".
		try {
			current_list_position = Integer.parseInt(Utils
					.getStringFromPreferences(getActivity(), "0",
							ServiceConstants.LANGUAGE_TOKEN));
	
		} catch (Exception e) {
			current_list_position = 0;
		}
		current_language = current_list_position;

		adapter = new MyAdapter(getActivity());
		
		// A saved index above 2 sends no metric.
		if (current_language == 0) {
			
			AnalyticsHelper.setCustomMetrics(getActivity(), AnalyticsConstants.LANGUAGE_SCREEN, AnalyticsConstants.LANGUAGE_DIMENSION_INDEX, "en");
			
		} else if (current_language == 1) {
			
			AnalyticsHelper.setCustomMetrics(getActivity(), AnalyticsConstants.LANGUAGE_SCREEN, AnalyticsConstants.LANGUAGE_DIMENSION_INDEX, "de");
			
		} else if (current_language == 2) {
			
			AnalyticsHelper.setCustomMetrics(getActivity(), AnalyticsConstants.LANGUAGE_SCREEN, AnalyticsConstants.LANGUAGE_DIMENSION_INDEX, "fr");
		}
		
		languagelist.setAdapter(adapter);

		abort.setOnClickListener(this);
		done.setOnClickListener(this);

		return v;
	}

	/**
	 * One row per language string; item and id are just the position.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mcontext = null;
		private LayoutInflater minflater = null;

		public MyAdapter(Context context) {
			mcontext = context;
			minflater = LayoutInflater.from(mcontext);
		}

		@Override
		public int getCount() {
			return languagearray.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = minflater.inflate(R.layout.listitem, null);
				holder.tv = convertView
						.findViewById(R.id.languagename);
				holder.chbox = convertView
						.findViewById(R.id.languagecheckbox);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(languagearray[position]);

			// Both states are set, because a recycled row keeps the tick of the row it last
			// showed.
			if (current_list_position == position) {

				holder.chbox.setChecked(true);

			} else {

				holder.chbox.setChecked(false);
			}

			// A listener is set on every bind so it captures this row's final position.
			holder.chbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					current_list_position = position;
					// Clears all visible ticks, then re-ticks the clicked box, so only one box is
					// shown checked.
					uncheckAllCheckboxes();
					((CheckBox) v).setChecked(true);

					if (current_list_position == 0) {

						AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.LANGUAGE_SCREEN, AnalyticsConstants.LANGUAGE_ACTION, "en");

					} else if (current_list_position == 1) {

						AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.LANGUAGE_SCREEN, AnalyticsConstants.LANGUAGE_ACTION, "de");

					} else if (current_list_position == 2) {

						AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.LANGUAGE_SCREEN, AnalyticsConstants.LANGUAGE_ACTION, "fr");

					}
				}
			});

			return convertView;
		}

	}

	private void uncheckAllCheckboxes() {

		// Only rows currently on screen are children; off-screen rows get the right state from
		// getView when they are bound.
		for (int i = 0; i < languagelist.getChildCount(); i++) {
			((CheckBox) languagelist.getChildAt(i).findViewById(
					R.id.languagecheckbox)).setChecked(false);
		}
	}

	class ViewHolder {
		TextView tv;
		CheckBox chbox;
	}

	/**
	 * Applies the locale and persists position as a string, so 2 becomes "2", which onCreateView
	 * parses back. An empty lang returns without saving, notifying or dismissing.
	 */
	public void changeLang(String lang, int position) {

		if (lang.equalsIgnoreCase(""))
			return;
		myLocale = new Locale(lang);

		// Sets both the JVM default and the activity's resource configuration, so later string
		// lookups use the new language; views already drawn keep their text until the host
		// refreshes them.
		Locale.setDefault(myLocale);

		android.content.res.Configuration config = new android.content.res.Configuration();

		config.locale = myLocale;

		getActivity().getResources().updateConfiguration(config,
				getActivity().getResources().getDisplayMetrics());

		Utils.putStringInPreferences(getActivity(), position + "",
				ServiceConstants.LANGUAGE_TOKEN);

		// Only these two host types are notified; any other host gets the new resources with no
		// callback.
		if (getActivity() instanceof RedeemCouponActivity) {
			((RedeemCouponActivity) getActivity()).setlanguageChanged("language");
		} else if (getActivity() instanceof HelpActivity) {
			((HelpActivity) getActivity()).setlanguageChanged();
		}

		dismiss();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.abort:

			// Nothing is saved, so the next open re-reads the stored index and drops an unsaved
			// click.
			dismiss();

			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.LANGUAGE_CAT, AnalyticsConstants.LANGUAGE_ACTION, AnalyticsConstants.LANGUAGE_LABEL_CANCEL);
			
			break;

		case R.id.done:

			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.LANGUAGE_CAT, AnalyticsConstants.LANGUAGE_ACTION, AnalyticsConstants.LANGUAGE_LABEL_DONE);

			// An index above 2 skips changeLang, so Done then only closes the dialog.
			if (current_list_position == 0) {

				changeLang("en", current_list_position);

			} else if (current_list_position == 1) {

				changeLang("de", current_list_position);
			} else if (current_list_position == 2) {
				changeLang("fr", current_list_position);
			}

			dismiss();

			break;

		default:
			break;
		}
	}
}
