/*
 * Wraps a masked text field with a tappable area-code label. The first tap that succeeds reads a
 * JSON country list from a raw resource and turns it into dialog labels, which are then cached.
 * Under a Chinese locale it sorts the list by pinyin initial and pins four codes to the top.
 * Otherwise it keeps resource order and shows English names. The row picked in the single-choice
 * dialog is reported to the listener as the numeric code string.
 */
package com.netease.citydate.ui.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.PinyinUtil;
import com.netease.citydate.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class AreaPhoneText extends CleanableEditText {
    /**
     * Entries in dialog order: index i here matches areaItems[i], which is how a dialog row index
     * maps back to its code.
     */
    private ArrayList<CountryEntry> areaList;
    /**
     * Dialog labels. Null means the list has not been built yet, so the resource is read and
     * sorted only until one build succeeds.
     */
    private CharSequence[] areaItems;
    private OnAreaSelectListener areaSelectListener;
    /**
     * Row checked when the dialog opens. It starts at 0, so the first row is checked until the
     * user picks another.
     */
    private int selectedIndex;
    private TextView mTvAreaPhone;

    public AreaPhoneText(Context context) {
        this(context, null);
    }

    public AreaPhoneText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Compares against the language code of the current configuration locale, so "zh" gives true
     * whatever the region is.
     */
    public static boolean isChineseLocale(Context context) {
        String language;
        Locale lang;
        lang = context.getResources().getConfiguration().locale;
        language = lang.getLanguage();
        return language.endsWith("zh");
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.area_phone_text, this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        mTvAreaPhone = (TextView) findViewById(R.id.tv_phone_area);

        // Text typed here is displayed masked, as in a password field.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mTvAreaPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                showAreaDialog();
            }
        });
    }

    public TextView getAreaPhoneText() {
        return mTvAreaPhone;
    }

    public void setOnAreaSelectListener(OnAreaSelectListener listener) {
        this.areaSelectListener = listener;
    }

    /**
     * Builds the list on first use and then shows a cancelable single-choice dialog; a tap on a
     * row updates selectedIndex, notifies the listener and closes the dialog.
     */
    private void showAreaDialog() {
        CountryEntry entry;
        int i, size;
        if (areaItems == null) {
            try {
                // A read or parse failure is swallowed. areaList then stays null, the method
                // returns without a dialog, and the next tap tries again.
                areaList = GsonUtil.fromJsonList(ResourceUtil.readRawResource(getContext(), R.raw.contry_area), CountryEntry.class);
            } catch (Exception e) {
            }
            if (areaList == null) {
                return;
            }
            boolean isChinese = isChineseLocale(getContext());
            // Sorting happens only in this branch. In any other locale the resource order is kept.
            if (isChinese) {
                // Mainland China, Hong Kong, Macau and Taiwan are pinned to the top of the sorted list
                CountryEntry china = null;
                CountryEntry hongKong = null;
                CountryEntry maoCao = null;
                CountryEntry taiWan = null;
                // The pinned entries are taken out through the iterator before sorting, so the
                // sort cannot move them. Every other entry is given its pinyin sort key.
                final Iterator<CountryEntry> iterator = areaList.iterator();
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    if (entry.code == 86) {
                        iterator.remove();
                        china = entry;
                        continue;
                    }
                    if (entry.code == 852) {
                        iterator.remove();
                        hongKong = entry;
                        continue;
                    }
                    if (entry.code == 853) {
                        iterator.remove();
                        maoCao = entry;
                        continue;
                    }
                    if (entry.code == 886) {
                        iterator.remove();
                        taiWan = entry;
                        continue;
                    }
                    // When the Chinese name yields "#", the key comes from the English name
                    // instead.
                    String pinyin = PinyinUtil.getFirstLetter(entry.nameZh);
                    if ("#".equals(pinyin)) {
                        pinyin = PinyinUtil.getFirstLetter(entry.nameEn);
                    }
                    entry.setPinyin(pinyin);
                }
                // Collections.sort orders by compareTo, that is comparePinyin, and is stable.
                // Entries whose keys compare equal, including those with an empty key, keep their
                // resource order.
                Collections.sort(areaList);
                // Each insert goes to index 0 in reverse order, so the result starts 86, 852, 853,
                // 886. Any of these absent from the resource is simply skipped.
                if (taiWan != null) {
                    areaList.add(0, taiWan);
                }
                if (maoCao != null) {
                    areaList.add(0, maoCao);
                }
                if (hongKong != null) {
                    areaList.add(0, hongKong);
                }
                if (china != null) {
                    areaList.add(0, china);
                }
            }
            // Each label is the name, then "+", then the code, so the name "Name" with code 81
            // gives "Name+81".
            areaItems = new CharSequence[areaList.size()];
            for (i = 0, size = areaList.size(); i < size; ++i) {
                entry = areaList.get(i);
                areaItems[i] = new StringBuilder().append(isChinese ? entry.nameZh : entry.nameEn)
                        .append("+").append(entry.code).toString();
            }
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.area_phone_select);
        builder.setSingleChoiceItems(areaItems, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                if (areaSelectListener != null) {
                    // The code goes out as a plain decimal string with no "+", e.g. 852 gives
                    // "852". The label text is not changed here.
                    areaSelectListener.onAreaSelected(String.valueOf(areaList.get(which).code));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Gson fills the fields from the JSON keys "en", "zh" and "code". The transient pinyin key is
     * not serialized and is set only in the Chinese-locale branch.
     */
    public static class CountryEntry implements Comparable {
        @com.google.gson.annotations.SerializedName("en")
        private String nameEn;
        @com.google.gson.annotations.SerializedName("zh")
        private String nameZh;
        @com.google.gson.annotations.SerializedName("code")
        private int code;
        private transient String pinyin;

        /**
         * Compares the upper-cased keys character by character. A null or empty key on either side
         * counts as equal. A strict prefix sorts first, so "A" before "AB" gives -1 and "AB"
         * against "A" gives 1.
         */
        public int comparePinyin(CountryEntry oth) {
            String a = pinyin;
            String b = oth.getPinyin();
            if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
                return 0;
            }
            char[] mCenterChars = a.toUpperCase().toCharArray();
            char[] nCenterChars = b.toUpperCase().toCharArray();
            int len = mCenterChars.length;
            for (int i = 0; i < len; i++) {
                // Reached once this key has outlasted the other, as at i=1 for "AB" against "A",
                // so the longer key sorts after.
                if (i >= nCenterChars.length) {
                    return 1;
                }
                if (mCenterChars[i] > nCenterChars[i]) {
                    return 1;
                } else if (mCenterChars[i] < nCenterChars[i]) {
                    return -1;
                } else if (i == len - 1 && nCenterChars.length > len) {
                    return -1;
                }
            }
            return 0;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        @Override
        public int compareTo(Object another) {
            // The cast throws ClassCastException if the argument is not a CountryEntry.
            return comparePinyin((CountryEntry) another);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            CountryEntry that = (CountryEntry) o;
            // Two entries are equal when their codes match, whatever their names; hashCode returns
            // the code, which keeps the pair consistent.
            return code == that.code;
        }

        @Override
        public int hashCode() {
            return code;
        }
    }

    public interface OnAreaSelectListener {
        void onAreaSelected(String areaCode);
    }
}
