/*
 * Shows a dialog with cascading province, city and optional district lists read from
 * TableMessageList. It preselects the names passed in and reports the chosen names and IDs through
 * AreaSelectListener. Choosing a province reloads the cities and selects the first one, which in
 * turn reloads the districts when they are shown. Choosing a city reloads only the districts. The
 * click listeners and the confirm button share the index and ID fields, and both buttons call
 * clearState afterwards.
 */
package com.netease.citydate.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.citydate.R;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.ui.adapter.StringListAdapter;
import com.netease.citydate.util.StringUtil;

import java.util.List;

public class AreaPickerDialog {
	private ListView provinceListView;
	private ListView cityListView;
	private ListView districtListView;
	
	private StringListAdapter provinceAdapter;
	private StringListAdapter cityAdapter;
	private StringListAdapter districtAdapter;
	
	private List<String> provinces;
	private List<String> cities;
	private List<String> districts;
	
	/**
	 * Positions into the matching lists. indexOf leaves them at -1 when a passed-in name is
	 * absent, and the confirm handler then reports an empty name for that level.
	 */
	private int provinceIndex;
	private int cityIndex;
	private int districtIndex;
	
	/**
	 * IDs handed back to the listener. They start as the arguments to show and change only when a
	 * province or city row is clicked.
	 */
	private String provinceId;
	private String cityId;
	
	public interface AreaSelectListener {
		public void onAreaSelected(String provinceName, String cityName, String districtName, 
				String provinceId, String cityId);
	}
	
	private boolean withDistrict;
	/**
	 * When true, an extra entry is inserted at position 0 of the province list, ahead of the real
	 * provinces.
	 */
	private boolean showAllOption = false;
	public AreaPickerDialog(boolean withDistrict) {
		this.withDistrict = withDistrict;
	}
	
	public AreaPickerDialog(boolean withDistrict, boolean showAllOption) {
		this.withDistrict = withDistrict;
		this.showAllOption = showAllOption;
	}
	
	/**
	 * Drops the lists, adapters and list views after either button. districts is null-checked
	 * because it is loaded only when withDistrict is set.
	 */
	private void clearState() {
		districtAdapter = null;
		cityAdapter = null;
		provinceAdapter = null;
		
		if (districts != null) {
			districts.clear();
			districts = null;
		}
		
		cities.clear();
		cities = null;
		
		provinces.clear();
		provinces = null;
		
		districtListView = null;
		cityListView = null;
		provinceListView = null;
	}
	
	public void show(final Activity context, final AreaSelectListener listener, 
			String provinceName, String cityName, String districtName, 
			String provinceId, String cityId, String cityTag) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.location_dialog,
				(ViewGroup) context.findViewById(R.id.locationSelectorLL));
		
		// 根据当前结果设置province
		provinceListView = (ListView) view.findViewById(R.id.provinceListview);
		provinces = TableMessageList.getInstance().getAllProvinces();
		if (showAllOption)
			provinces.add(0, "不限");
		
		// An empty name selects position 0, which is the extra entry when showAllOption is set.
		if (StringUtil.isEmptyString(provinceName))
			provinceIndex = 0;
		else
			provinceIndex = provinces.indexOf(provinceName);
		provinceAdapter = new StringListAdapter(context, provinces);
		provinceAdapter.setSelected(provinceIndex);
		provinceListView.setAdapter(provinceAdapter);
		this.provinceId = provinceId;

		AdapterView.OnItemClickListener onProvinceItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking the row already selected does nothing, so the city and district choices
				// stay as they are.
				if (provinceIndex == position)
					return;
				
				provinceIndex = position;
				provinceAdapter.setSelected(provinceIndex);
				provinceAdapter.notifyDataSetChanged();
				
				String provinceName = provinces.get(provinceIndex);
				// The province ID is looked up from the clicked row's name, which is how the new
				// city list is found.
				AreaPickerDialog.this.provinceId = TableMessageList.getInstance().getProvinceIdByName(provinceName);
				
				// Cities reload for the new province, and the first city becomes the selection and
				// the scroll position.
				cities.clear();
				cities = TableMessageList.getInstance().getAllCitys(AreaPickerDialog.this.provinceId);
				cityIndex = 0;
				cityAdapter.setSelected(cityIndex);
				cityAdapter.setItems(cities);
				cityAdapter.notifyDataSetChanged();
				cityListView.setSelection(cityIndex);
			
				// districts is non-null only when withDistrict loaded it, so this also serves as
				// the check for a visible district column.
				if (districts != null) {
					// The district list is reloaded for the new first city, whose ID is looked up
					// by name under the new province.
					String cityName = cities.get(cityIndex);
					AreaPickerDialog.this.cityId = TableMessageList.getInstance().getCityIdByName(AreaPickerDialog.this.provinceId, cityName);
					
					districts.clear();
					districts = TableMessageList.getInstance().getAllDistricts(AreaPickerDialog.this.provinceId, AreaPickerDialog.this.cityId);
					districtIndex = 0;
					districtAdapter.setSelected(districtIndex);
					districtAdapter.setItems(districts);
					districtAdapter.notifyDataSetChanged();
					districtListView.setSelection(districtIndex);
				}
			}
			
		};
		provinceListView.setOnItemClickListener(onProvinceItemClickListener);
		provinceListView.setSelection(provinceIndex);
		
		// 根据province_id查询子项
		cityListView = (ListView) view.findViewById(R.id.cityListview);
		// The initial cities come from the provinceId argument rather than provinceName, so the
		// two arguments must name the same province.
		cities = TableMessageList.getInstance().getAllCitys(provinceId);

		cityIndex = cities.indexOf(cityName);
		cityAdapter = new StringListAdapter(context, cities);
		cityAdapter.setSelected(cityIndex);
		cityListView.setAdapter(cityAdapter);
		this.cityId = cityId;
		AdapterView.OnItemClickListener onCityItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (cityIndex == position)
					return;
				
				cityIndex = position;
				cityAdapter.setSelected(cityIndex);
				cityAdapter.notifyDataSetChanged();
				
				if (districts != null) {
					String cityName = cities.get(cityIndex);
					AreaPickerDialog.this.cityId = TableMessageList.getInstance().getCityIdByName(AreaPickerDialog.this.provinceId, cityName);
					
					districts.clear();
					districts = TableMessageList.getInstance().getAllDistricts(AreaPickerDialog.this.provinceId, AreaPickerDialog.this.cityId);
					districtIndex = 0;
					districtAdapter.setSelected(districtIndex);
					districtAdapter.setItems(districts);
					districtAdapter.notifyDataSetChanged();
					districtListView.setSelection(districtIndex);
				}
			}
			
		};
		cityListView.setOnItemClickListener(onCityItemClickListener);
		cityListView.setSelection(cityIndex);
		
		// 如果需要填充
		if (withDistrict) {
			districtListView = (ListView) view.findViewById(R.id.districtListview);
			// The district column becomes visible only in this branch; without withDistrict,
			// districts stays null.
			districtListView.setVisibility(View.VISIBLE);
			districts = TableMessageList.getInstance().getAllDistricts(provinceId, cityId);
			
			districtIndex = districts.indexOf(districtName);
			districtAdapter = new StringListAdapter(context, districts);
			districtAdapter.setSelected(districtIndex);
			districtListView.setAdapter(districtAdapter);
			AdapterView.OnItemClickListener onDistrictItemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (districtIndex == position)
						return;
					
					districtIndex = position;
					districtAdapter.setSelected(districtIndex);
					districtAdapter.notifyDataSetChanged();
				}
				
			};
			districtListView.setOnItemClickListener(onDistrictItemClickListener);
			districtListView.setSelection(districtIndex);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle("请选择区域");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				String province, city, district;
				// The range checks turn a -1 or stale index into an empty name instead of an
				// exception.
				if (provinceIndex >= 0 && provinceIndex < provinces.size()) {
					province = provinces.get(provinceIndex);
				} else
					province = "";
				if (cityIndex >= 0 && cityIndex < cities.size())
					city = cities.get(cityIndex);
				else
					city = "";
				
				// withDistrict is tested first because districts is null when the district column
				// is off.
				if (withDistrict && districtIndex >= 0 && districtIndex < districts.size()) {
					district = districts.get(districtIndex);
				} else
					district = "";
				
				// Names come from the lists while IDs come from the fields, so with no clicks the
				// caller's original IDs are returned unchanged.
				listener.onAreaSelected(province, city, district, 
						AreaPickerDialog.this.provinceId, AreaPickerDialog.this.cityId);
				paramAnonymousDialogInterface.dismiss();
				
				// Runs after dismiss. The cancel button does the same cleanup without calling the
				// listener.
				clearState();
			}
		});
		builder.setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
			{
				paramAnonymousDialogInterface.dismiss();
				clearState();
			}
		});
		builder.show();
	}

}
