/*
 * Background task that, when both location permissions are granted, starts the shared locator and
 * registers a one-shot listener. The listener takes the province, city and district names from the
 * first non-null fix, removes the 省, 市 and 区 characters, and looks each name up as an id in the
 * local region table. Only when all three ids resolve are the ids and the table's own names saved
 * to preferences. doInBackground just registers the listener and returns, so the task ends before
 * any fix arrives.
 */
package com.netease.citydate.login;

import android.Manifest;
import android.os.AsyncTask;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LocationUtil;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.PermissionUtil;
import com.netease.citydate.util.StringUtil;

import java.util.Date;

public class LocationTask extends AsyncTask<String, Integer, Void> {

    private void initLocator() {
        LocationUtil.start(Global.context);
    }

    @Override
    protected Void doInBackground(String... params) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        initLocator();
        requestLocation();
        return null;
    }

    private void resolveArea(String provinceName, String cityName, String areaName) {
        // Any empty name aborts before anything is written, including the timestamp.
        if (StringUtil.isEmptyString(provinceName) || StringUtil.isEmptyString(cityName) || StringUtil.isEmptyString(areaName))
            return;
        //保存最后一次更新坐标的时间
        PreferenceData.putDouble("LOCATION_UPDATE_TIMESTAMP",
                (double) new Date().getTime());
            // By this point the update timestamp is already stored as epoch milliseconds in a
            // double, even if the lookups below fail.
            String provinceId = "";
            String cityId = "";
            String districtId = "";
            // replace removes every occurrence of the character, not only a trailing one; for
            // example, "广东省" becomes "广东".
            if (provinceName.indexOf("省") >= 0)
                provinceName = provinceName.replace("省", "");
            if (cityName.indexOf("市") >= 0)
                cityName = cityName.replace("市", "");
            if (areaName.indexOf("区") >= 0)
                areaName = areaName.replace("区", "");
            //根据名称查询id
            provinceId = TableMessageList.getInstance().getProvinceIdByName(provinceName);
            // Each lookup needs the id found before it, so a failed province lookup leaves the
            // city and district ids empty.
            if (!StringUtil.isEmptyString(provinceId))
                cityId = TableMessageList.getInstance().getCityIdByName(provinceId,
                        cityName);
            if (!StringUtil.isEmptyString(provinceId) && !StringUtil.isEmptyString(cityId))
                districtId = TableMessageList.getInstance().getDistrictIdByName(
                        provinceId, cityId, areaName);
            // Saved values are overwritten only when all three ids resolve; otherwise earlier
            // values remain. The names are then read back from the table, so the stored names use
            // the table's form, not the stripped locator strings.
            if (!StringUtil.isEmptyString(provinceId) && !StringUtil.isEmptyString(cityId) && !StringUtil.isEmptyString(districtId)) {
                PreferenceData.saveRawString("LOCATION_PROVINCE_ID", provinceId);
                PreferenceData.saveRawString("LOCATION_CITY_ID", cityId);
                PreferenceData.saveRawString("LOCATION_DISTRICT_ID", districtId);
                provinceName = TableMessageList.getInstance().getProvinceNameById(provinceId);
                cityName = TableMessageList.getInstance().getCityNameById(
                        provinceId, cityId);
                areaName = TableMessageList.getInstance().getDistrictNameById(
                        provinceId, cityId, districtId);
                PreferenceData.saveRawString("LOCATION_PROVINCE_NAME", provinceName);
                PreferenceData.saveRawString("LOCATION_CITY_NAME", cityName);
                PreferenceData.saveRawString("LOCATION_DISTRICT_NAME", areaName);
            }
            // Logs whatever names and ids were reached, including empty ids on a partial match.
            LogUtil.info("LocationUtil.getLoactino", "省:" + provinceName + ";市:" + cityName + ";区:" + areaName);
            LogUtil.info("LocationUtil.getLoactino", "省id:" + provinceId + ";市id:" + cityId + ";区id:" + districtId);
    }

    /**
     * 请求地址数据.
     */
    private boolean requestLocation() {
        LocationUtil.addListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation locationBean) {
                if (locationBean == null) {
                    return;
                }
                // 移除监听器
                LocationUtil.removeListener(this);
                resolveArea(locationBean.getProvince(), locationBean.getCity(), locationBean.getDistrict());
            }
        });
        // Always returns false; the result is delivered only through the listener.
        return false;
    }
}
