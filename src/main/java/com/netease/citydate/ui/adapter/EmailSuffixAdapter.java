/*
 * Supplies an auto-complete dropdown that turns a typed mailbox name into full addresses by
 * appending each known mail domain. The constructor builds the fixed suffix list once. The filter
 * reads that list and rewrites filteredSuffixes, which getCount, getItem and getView all read.
 * Before any filtering, the dropdown lists the bare suffixes.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EmailSuffixAdapter extends BaseAdapter implements Filterable {
	private List<String> suffixes;
	private List<String> filteredSuffixes;
	private LayoutInflater inflater;
	private SuffixFilter suffixFilter;

	public EmailSuffixAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		suffixes = new ArrayList<String>();
		suffixes.add("@163.com");
		suffixes.add("@126.com");
		suffixes.add("@yeah.net");
		suffixes.add("@vip.163.com");
		suffixes.add("@vip.126.com");
		suffixes.add("@popo.163.com");
		suffixes.add("@188.com");
		suffixes.add("@qq.com");
		suffixes.add("@yahoo.com");
		suffixes.add("@sina.com");
		suffixes.add("@sohu.com");
		suffixes.add("@live.com");
		suffixes.add("@gmail.com");

		// A separate list, so publishResults can clear and refill it without touching suffixes.
		filteredSuffixes = new ArrayList<String>(suffixes);
	}

	/**
	 * Returns the live list, so a caller that changes it also changes what later filtering
	 * appends.
	 */
	public List<String> getSuffixes() {
		return suffixes;
	}

	@Override
	public int getCount() {
		return filteredSuffixes.size();
	}

	@Override
	public Filter getFilter() {
		if (suffixFilter == null) {
			suffixFilter = new SuffixFilter();
		}
		return suffixFilter;
	}

	@Override
	public Object getItem(int position) {
		return filteredSuffixes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.my_simple_dropdown_item_1line, null);
		((TextView) view.findViewById(R.id.text1)).setText(filteredSuffixes.get(position));
		return view;
	}

	class SuffixFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults dayListFilterResults = new FilterResults();
			List<String> filtereEmailList = new ArrayList<String>();
			if (constraint != null) {
				String text = constraint.toString();
				if (!StringUtil.isEmptyString(text)) {
					if (text.indexOf("@") < 0) {
						for (int i = 0; i < suffixes.size(); i++) {
							filtereEmailList.add(constraint.toString() + suffixes.get(i));
						}
					}
				}
			}
			dayListFilterResults.values = filtereEmailList;
			dayListFilterResults.count = filtereEmailList.size();
			return dayListFilterResults;
		}

		/**
		 * Runs on the UI thread and refills filteredSuffixes in place before notifying, so the
		 * next getView reads the new candidates.
		 */
		@Override
		protected void publishResults(CharSequence constraints, FilterResults results) {
			List<String> data = (List<String>) results.values;
			if (null == filteredSuffixes) {
				filteredSuffixes = new ArrayList<String>();
			}
			if (filteredSuffixes.size() > 0) {
				filteredSuffixes.clear();
			}
			if (data != null && data.size() > 0) {
				for (String s : data) {
					filteredSuffixes.add(s);
				}
			}
			notifyDataSetChanged();
		}

	}
}
