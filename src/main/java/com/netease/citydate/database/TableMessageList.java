/*
 * Translates between ids and names in the province, city and district tables of the database
 * returned by CityDateDBAdapter.getDatabase(), and lists the names at each level. A single lazily
 * created instance serves all callers and holds no other state. Each method runs one query, reads
 * the first row or every row, and closes the cursor in finally. On any exception it logs and
 * returns an empty string or list, so callers cannot tell a missing row from a failure. City
 * lookups need a province id and district lookups need both province and city ids, so ids from the
 * parent level must be resolved first.
 */
package com.netease.citydate.database;

import android.database.Cursor;

import com.netease.citydate.util.LogUtil;

import java.util.ArrayList;

public class TableMessageList {
	/**
	 * Created on the first call to getInstance, and every later call returns the same object.
	 */
	private static TableMessageList instance;

	private TableMessageList() {

	}

	public static TableMessageList getInstance() {
		if (instance == null) {
			instance = new TableMessageList();
		}
		return instance;
	}

	/**
	 * 根据省id获取省名字
	 * 
	 * @param provinceid
	 * @return
	 */
	public String getProvinceNameById(String provinceid) {
		// Stays empty when no row matches or the query throws, so an empty result covers both
		// cases.
		String name = "";
		final String TABLE_NAME = "province";
		String columns[] = { "province_name" };
		String whereClause = "province_id=?";
		// String.valueOf on a null id yields the text "null", which is bound as an ordinary string
		// rather than SQL NULL, so a null id normally matches nothing and the name stays empty.
		String[] whereArgs = { String.valueOf(provinceid) };
		Cursor cursor = null;
		try {
			cursor = CityDateDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, whereArgs, null, null, null);
			// Only the first matching row is read, and no ordering is requested, so if several
			// rows matched, the database's row order would decide which name is returned.
			if (cursor != null && cursor.moveToNext()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageList.getProvinceNameById", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				// Closing in finally releases the cursor on both the success path and the
				// exception path.
				cursor.close();
			}
		}
		return name;
	}

	/**
	 * 根据城市id获取城市名字
	 * 
	 * @param provinceid
	 * @param cityid
	 * @return
	 */
	public String getCityNameById(String provinceid, String cityid) {
		String name = "";
		final String TABLE_NAME = "city";
		String columns[] = { "city_name" };
		// The city is keyed by both province and city id, so callers must pass the id of the
		// province the city belongs to, or the name comes back empty.
		String whereClause = "province_id=? and city_id=?";
		String[] whereArgs = { String.valueOf(provinceid), String.valueOf(cityid) };
		Cursor cursor = null;
		try {
			cursor = CityDateDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, whereArgs, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageList.getCityNameById", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
	
	/**
	 * 获取区域名字
	 */
	public String getDistrictNameById(String provinceid, String cityid, String districtId) {
		String name = "";
		final String TABLE_NAME = "district";
		String columns[] = { "district_name" };
		// A district is matched on all three ids, so an id pair that does not belong together
		// yields an empty name.
		String whereClause = "province_id=? and city_id=? and district_id=?";
		String[] whereArgs = { String.valueOf(provinceid), String.valueOf(cityid),
				String.valueOf(districtId) };
		Cursor cursor = null;
		try {
			cursor = CityDateDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, whereArgs, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageList.getDistrictNameById", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	/**
	 * 根据省名字获取省ID
	 * 
	 * @param provincename
	 * @return
	 */
	public String getProvinceIdByName(String provincename) {
		String id = "";
		final String TABLE_NAME = "province";
		String columns[] = { "province_id" };
		String whereClause = "province_name like ?";
		// Wrapping the name in % turns LIKE into a substring match. For example, "Jiang" matches
		// any province whose name contains it, and the first such row's id is returned. An empty
		// name matches every row.
		String[] whereArgs = { "%" + provincename + "%" };
		Cursor cursor = null;
		try {
			cursor = CityDateDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, whereArgs, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				id = cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageList.getProvinceIdByName", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * 根据城市名字获取城市ID
	 * 
	 * @param provinceid
	 * @param cityname
	 * @return
	 */
	public String getCityIdByName(String provinceid, String cityname) {
		String id = "";
		final String TABLE_NAME = "city";
		String columns[] = { "city_id" };
		String whereClause = "province_id=? and city_name like ?";
		// The province id is matched exactly while the city name is a substring match, so a short
		// name can resolve to another city of the same province whose row comes first.
		String[] whereArgs = { String.valueOf(provinceid), "%" + cityname + "%" };
		Cursor cursor = null;
		try {
			cursor = CityDateDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, whereArgs, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				id = cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageList.getCityIdByName", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}
	
	/**
	 * 获取区域id
	 */
	public String getDistrictIdByName(String provinceid, String cityid, String districtName) {
		String id = "";
		final String TABLE_NAME = "district";
		String columns[] = { "district_id" };
		String whereClause = "province_id=? and city_id=? and district_name like ?";
		// The province and city ids are matched exactly, and the district name is matched as a
		// substring.
		String[] whereArgs = { String.valueOf(provinceid), String.valueOf(cityid),
				"%" + districtName + "%" };
		Cursor cursor = null;
		try {
			cursor = CityDateDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, whereArgs, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				id = cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageList.getDistrictIdByName", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * 获取所有省
	 * 
	 * @return
	 */
	public ArrayList<String> getAllProvinces() {
		ArrayList<String> list = new ArrayList<String>();
		final String TABLE_NAME = "province";
		String columns[] = { "province_name" };
		// Rows come back in province_id order, so a list position follows id order rather than
		// name order. The ids are not returned and must be looked up again with
		// getProvinceIdByName.
		String orderBy = "province_id";
		Cursor cursor = null;
		try {
			cursor = CityDateDBAdapter.getDatabase().query(TABLE_NAME, columns,
					null, null, null, null, orderBy);
			// Every row is collected. If the query throws part way, the rows already added are
			// still returned.
			while (cursor != null && cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageList.getAllProvinces", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取所有城市
	 * 
	 * @param provinceid
	 * @return
	 */
	public ArrayList<String> getAllCitys(String provinceid) {
		ArrayList<String> list = new ArrayList<String>();
		final String TABLE_NAME = "city";
		String columns[] = { "city_name" };
		String whereClause = "province_id=?";
		String[] whereArgs = { String.valueOf(provinceid) };
		// Only the cities of the given province are returned, in city_id order. An unknown
		// province gives an empty list.
		String orderBy = "city_id";
		Cursor cursor = null;
		try {
			cursor = CityDateDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, whereArgs, null, null, orderBy);
			while (cursor != null && cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageList.getAllCitys", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 获取所有区域
	 * 
	 * @param provinceid
	 * @param cityid
	 * @return
	 */
	public ArrayList<String> getAllDistricts(String provinceid, String cityid) {
		ArrayList<String> list = new ArrayList<String>();
		final String TABLE_NAME = "district";
		String columns[] = { "district_name" };
		String whereClause = "province_id=? and city_id=?";
		String[] whereArgs = { String.valueOf(provinceid), String.valueOf(cityid) };
		// Only the districts of one city are returned, in district_id order. An unknown province
		// and city pair gives an empty list.
		String orderBy = "district_id";
		Cursor cursor = null;
		try {
			cursor = CityDateDBAdapter.getDatabase().query(TABLE_NAME, columns,
					whereClause, whereArgs, null, null, orderBy);
			while (cursor != null && cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("TableMessageList.getAllDistricts", "error \n" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
