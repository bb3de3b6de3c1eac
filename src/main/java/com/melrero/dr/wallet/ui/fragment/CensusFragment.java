/*
 * Shows one page of the census questionnaire inside CensusActivity; the page is the CENSUS_PAGE
 * passed under the census argument. The WELCOME page has a start button that calls the activity's
 * nextOrSubmit, and a skip button that marks the census as pending and opens MainActivity. Every
 * other page shows its label as the title and a list of answers from the matching Census list.
 * Picking an answer writes it into the Census object held by the activity and hands that object
 * back with setCensus.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.TextItemAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.Census;
import com.melrero.dr.wallet.ui.activity.CensusActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.PrefStore;

import java.util.Calendar;
import java.util.List;

import listener.SelectionListener;

public class CensusFragment extends ScrollableFragment {
	/**
	 * label is the title shown for a page. WELCOME's label is never displayed, since onCreateView
	 * sets a title only on the other pages.
	 */
	public enum CENSUS_PAGE {
		WELCOME("dummy"),
		GENDER("\u6027\u5225\u3092\u6559\u3048\u3066\u304f\u3060\u3055\u3044"),
		BIRTH_YEAR("\u8a95\u751f\u5e74\u3092\u6559\u3048\u3066\u304f\u3060\u3055\u3044"),
		BIRTH_MONTH("\u8a95\u751f\u6708\u3092\u6559\u3048\u3066\u304f\u3060\u3055\u3044"),
		PREFECTURE("\u304a\u4f4f\u307e\u3044\u306e\u90fd\u9053\u5e9c\u770c\u3092\u6559\u3048\u3066\u304f\u3060\u3055\u3044"),
		MARRIED("\u7d50\u5a5a\u3057\u3066\u3044\u307e\u3059\u304b\uff1f"),
        CHILDREN("\u540c\u5c45\u3057\u3066\u3044\u308b\u304a\u5b50\u3055\u307e\u304c\u3044\u307e\u3059\u304b\uff1f"),
        JOB("\u8077\u696d\u3092\u6559\u3048\u3066\u304f\u3060\u3055\u3044"),
		INCOME("\u4e16\u5e2f\u5e74\u53ce\u3092\u6559\u3048\u3066\u304f\u3060\u3055\u3044"),
		;

		public String label;
		private CENSUS_PAGE(String label) {
			this.label = label;
		}
	}

	public CensusActivity censusActivity;
	public CENSUS_PAGE page;
	public TextView titleView;

	@Override
	public void refresh() {
		// page is set only in onCreateView; before that, page.name() throws.
		AnalyticsLogger.setCurrentScreen(requireActivity(), page.name());
		Analytics.trackLog("CensusFragment:" + page.name());
	}

	@Override
	public void clear() {
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must be a CensusActivity; any other context fails this cast.
		this.censusActivity = (CensusActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		page = (CENSUS_PAGE) getArguments().getSerializable("census");

		View root;
		if (page == CENSUS_PAGE.WELCOME) {
			root = inflater.inflate(R.layout.activity_census_welcome, container, false);
			root.findViewById(R.id.start_census).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the fragment is detached, getActivity() is null, instanceof is false, and
					// the tap does nothing.
					if (!(getActivity() instanceof CensusActivity)) {
						return;
					}

					((CensusActivity)getActivity()).nextOrSubmit();
				}
			});

			root.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skipping keeps the census pending and replaces the census screen with
					// MainActivity.
					PrefStore.pendingCensus.put(Boolean.TRUE);
					startActivity(new Intent(getActivity(), MainActivity.class));
					getActivity().finish();
				}
			});
		} else {
			root = inflater.inflate(R.layout.activity_census, container, false);

			titleView = (TextView) root.findViewById(R.id.title);
			titleView.setText(page.label);

			setupList((RecyclerView) root.findViewById(R.id.list));
		}

		return root;
	}

	public void setupList(RecyclerView listView) {
		listView.setLayoutManager(new LinearLayoutManager(getContext()));
		
		TextItemAdapter adapter = new TextItemAdapter(getContext());
		List<String> items;
		switch (page) {
		case GENDER:
			items = Census.GENDER;
			break;
		case BIRTH_YEAR:
			items = Census.BIRTH_YEAR;
			break;
		case BIRTH_MONTH:
			items = Census.BIRTH_MONTH;
			break;
		case PREFECTURE:
			items = Census.PREFECTURE;
			break;
		case MARRIED:
			items = Census.MARRIED;
			break;
		case CHILDREN:
			items = Census.CHILDREN;
			break;
		case JOB:
			items = Census.JOB;
			break;
		case INCOME:
			items = Census.INCOME;
			break;
		// WELCOME has no list, and onCreateView calls setupList only for the other pages, so this
		// branch is not reached from there.
		default:
			items = null;
			break;
		}
		adapter.setItems(items);
		listView.setAdapter(adapter);
		int pos = 0;
		if (page == CENSUS_PAGE.BIRTH_YEAR) {
			Calendar cal = Calendar.getInstance();
			// Starts the birth-year list at the year's remainder after 2000, so a year ending in
			// 15 in the 2000s scrolls to row 15.
			pos= cal.get(Calendar.YEAR) % 2000;
		}
		listView.scrollToPosition(pos);

		adapter.setListener(new SelectionListener<String>() {
			@Override
			public void onSelected(String result) {
				// The activity owns the Census object. Each selection updates one field, and the
				// last step stores the object back.
				Census census = getCensusActivity(CensusFragment.this).getCensus();
				switch (getPage(CensusFragment.this)) {
				case GENDER:
					census.setGender(result);
					break;
				case BIRTH_YEAR:
					census.setBirthYear(result);
					break;
				case BIRTH_MONTH:
					census.setBirthMonth(result);
					break;
				case PREFECTURE:
					census.setPrefecture(result);
					break;
				case MARRIED:
					census.setMarried(result.equals(Census.MARRIED.get(0))); // 最初の選択肢が選ばれた場合にtrue
					break;
				case CHILDREN:
					census.setChildren(result.equals(Census.CHILDREN.get(0))); // 最初の選択肢が選ばれた場合にtrue
					break;
				case JOB:
					census.setJob(result);
					break;
				case INCOME:
					census.setIncome(result);
					break;
				case WELCOME:
					// Returns early so setCensus is skipped on this page.
					getCensusActivity(CensusFragment.this).nextOrSubmit();
					return;
				}
				getCensusActivity(CensusFragment.this).setCensus(census);
			}
		});
	}

	/**
	 * Static accessors the selection listener uses to read this fragment's fields.
	 */
	public static CensusActivity getCensusActivity(CensusFragment fragment) {
		return fragment.censusActivity;
	}

	public static CENSUS_PAGE getPage(CensusFragment fragment) {
		return fragment.page;
	}
}
