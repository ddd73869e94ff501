package com.vallevia.realcast.country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.util.UIUtils;

/**
 * 选择国家: the countries of R.array.country_code_list_ch sorted by pinyin, with a search box and
 * a letter bar. A tap answers RESULT_OK with "countryName" and "countryNumber" (e.g. "+86").
 */
public class CountryActivity extends Activity {

	private EditText mSearch;
	private ImageView mClear;
	private ListView mListView;
	private SideBar mSideBar;
	private List<CountrySortModel> mAllCountryList = new ArrayList<CountrySortModel>();
	private List<CountrySortModel> mShowList = new ArrayList<CountrySortModel>();
	private CountryAdapter mAdapter;
	private GetCountryNameSort mCountryChangeUtil = new GetCountryNameSort();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coogame_country);
		UIUtils.getActivityDatas().add(this);
		mSearch = (EditText) findViewById(R.id.country_et_search);
		mClear = (ImageView) findViewById(R.id.country_iv_cleartext);
		mListView = (ListView) findViewById(R.id.country_lv_list);
		mSideBar = (SideBar) findViewById(R.id.country_sidebar);
		mSideBar.setTextView((TextView) findViewById(R.id.country_dialog));
		initCountryList();
		mShowList.addAll(mAllCountryList);
		mAdapter = new CountryAdapter();
		mListView.setAdapter(mAdapter);
		initListener();
	}

	/** Reads the "name*code" entries and sorts them by index letter, "#" last, then by pinyin. */
	private void initCountryList() {
		CharacterParserUtil characterParserUtil = new CharacterParserUtil();
		for (String item : getResources().getStringArray(R.array.country_code_list_ch)) {
			String[] country = item.split("\\*");
			String sortKey = characterParserUtil.getSelling(country[0]);
			CountrySortModel model = new CountrySortModel(country[0], country[1], sortKey);
			model.sortLetters = mCountryChangeUtil.getSortLetterBySortKey(sortKey);
			mAllCountryList.add(model);
		}
		Collections.sort(mAllCountryList, new Comparator<CountrySortModel>() {
			@Override
			public int compare(CountrySortModel a, CountrySortModel b) {
				if (!a.sortLetters.equals(b.sortLetters)) {
					if (a.sortLetters.equals("#")) {
						return 1;
					}
					if (b.sortLetters.equals("#")) {
						return -1;
					}
				}
				return a.countrySortKey.compareTo(b.countrySortKey);
			}
		});
	}

	private void initListener() {
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearch.setText("");
			}
		});
		mSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				mClear.setVisibility(text.length() == 0 ? View.INVISIBLE : View.VISIBLE);
				mShowList.clear();
				mShowList.addAll(mCountryChangeUtil.search(text, mAllCountryList));
				mAdapter.notifyDataSetChanged();
			}
		});
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				for (int i = 0; i < mShowList.size(); i++) {
					if (letter.equals(mShowList.get(i).sortLetters)) {
						mListView.setSelection(i);
						return;
					}
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CountrySortModel model = mShowList.get(position);
				Intent intent = new Intent();
				intent.putExtra("countryName", model.countryName);
				intent.putExtra("countryNumber", model.countryNumber);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
	}

	/** A row: the letter header on the first country of each letter, the name and the code. */
	private class CountryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShowList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.coogame_country_item, parent, false);
			}
			CountrySortModel model = mShowList.get(position);
			TextView catalog = (TextView) convertView.findViewById(R.id.country_catalog);
			boolean first = position == 0 || !model.sortLetters.equals(mShowList.get(position - 1).sortLetters);
			catalog.setVisibility(first ? View.VISIBLE : View.GONE);
			catalog.setText(model.sortLetters);
			((TextView) convertView.findViewById(R.id.country_name)).setText(model.countryName);
			((TextView) convertView.findViewById(R.id.country_number)).setText(model.countryNumber);
			return convertView;
		}
	}
}
