/*
 * Suggests words by reading prefix. The filter lowercases and escapes the typed text, converts it
 * to katakana, and queries for words whose yomi starts with it. performFiltering builds the
 * results, and publishResults swaps them into filteredWords, which getCount, getItem and getView
 * read.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.melrero.dr.wallet.db.model.Word;
import com.melrero.dr.wallet.util.StringUtil;
import com.j256.ormlite.field.DataType;
import app.db.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class WordSpinnerAdapter extends ArrayAdapter<Word> {

	public Filter filter;
	public List<Word> allWords = new ArrayList<Word>();
	public List<Word> filteredWords = new ArrayList<Word>();

	public WordSpinnerAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public Word getItem(int position) {
		return filteredWords.get(position);
	}

	@Override
	public int getCount() {
		return filteredWords.size();
	}

	@Override
	public Filter getFilter() {
		// One filter is created and then reused.
		if (filter == null) {
			filter = new WordFilter();
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Reuses convertView when given. Otherwise it inflates the platform's simple dropdown
		// item, whose root is a TextView.
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			view = vi.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		} else {
			view = convertView;
		}

		TextView tv = (TextView) view;
		Word item = getItem(position);
		tv.setText(item.getWord());

		return view;
	}

	public class WordFilter extends Filter {
		@Override
		public FilterResults performFiltering(CharSequence queryString) {
			if (queryString == null) {
				queryString = "";
			}

			FilterResults filterResults = new FilterResults();
			String q = queryString.toString().toLowerCase();
			q = StringUtil.escapeQuotes(q);
			// A null or empty query yields no suggestions rather than every word.
			if(q.length()==0) {
				filterResults.values = new ArrayList<Word>();
				filterResults.count = 0;
			} else {
				List<Word> filteredItems = new ArrayList<Word>();
				List<Object[]> all = new QueryBuilder(Word.class)
				.addColumn("word", DataType.STRING)
				.addColumn("yomi", DataType.STRING)
				.whereRaw("yomi LIKE '" + StringUtil.toKatakana(q) + "%'")
				.queryAll("searchadapter");
				for (Object[] record : all) {
					filteredItems.add(new Word((String)record[1], (String)record[0]));
				}
				
				filterResults.values = filteredItems;
				filterResults.count = filteredItems.size();
			}
			return filterResults;
		}

		@Override
		public void publishResults(CharSequence constraint,
				FilterResults searchResults) {
			// Null values leave the current suggestions in place. Otherwise the list is replaced
			// and the dropdown rebinds.
			if (searchResults.values != null) {
				filteredWords.clear();
				filteredWords = (ArrayList<Word>) searchResults.values;
				notifyDataSetChanged();
			}
		}
	}
}
