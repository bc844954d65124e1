/*
 * Edits the personality group through a multi-choice list and saves it together with seven other
 * profile groups passed in by the caller. initViews wires the item clicks and reads the eight
 * lists and sex from the extras. initAdapter then builds the list from the personality values.
 * Each click flips the row's checkbox and records its state in the adapter's selected map. Saving
 * posts the checked personality keys as they are, plus the other groups converted to codes, and
 * onSuccess reports the result and closes the screen.
 */
package com.netease.citydate.ui.activity.information;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.adapter.MultiChoiceAdapter;
import com.netease.citydate.util.Global;
import com.netease.citydate.emoji.ProfileOptionCatalog;

import java.util.ArrayList;

/**
 * 编辑我的个性
 */
public class EditPersonality extends SwipeBackActivity {

	private ListView choiceListView;

	/**
	 * Created only when a personality list arrives; otherwise it stays null and submitPersonality
	 * sends no personality parameters.
	 */
	private MultiChoiceAdapter choiceAdapter;

	private String sex;
	private ArrayList<String> specialityList;
	private ArrayList<String> loveViewpointList;
	private ArrayList<String> marriageViewpointList;
	private ArrayList<String> personalityList;
	private ArrayList<String> hobbyList;
	private ArrayList<String> favorSportList;
	private ArrayList<String> favorDishList;
	private ArrayList<String> favorPlaceList;

	private void initViews() {
		this.setTitleWithRightButton(this.getString(R.string.my_personality),
				this.getString(R.string.save));
		findViewById(R.id.titlebar).setBackgroundResource(
				R.drawable.titlebar_bg_top);
		findViewById(R.id.titlebarRightBtn).setBackgroundResource(
				R.drawable.titlebar_next_text_top_xml);

		choiceListView = (ListView) this.findViewById(R.id.multiChoiceLv);
		// The click position is used as an index into getKeys(), which relies on the keys being in
		// the same order as the rows. The checkbox is toggled first and its new state is then
		// stored, so tapping an unchecked row stores true for that key.
		choiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int selectIndex,
					long arg3) {
				((CheckBox) v.findViewById(R.id.choiceCb)).toggle();
				choiceAdapter.getSelected().put(
						(String) choiceAdapter.getKeys()[selectIndex],
						((CheckBox) v.findViewById(R.id.choiceCb)).isChecked());
			}
		});
		
		// getExtras() must be non-null; an absent list extra leaves its field null.
		Bundle bundle = getIntent().getExtras();
		personalityList = bundle.getStringArrayList("personality");
		specialityList = bundle.getStringArrayList("speciality");
		loveViewpointList = bundle.getStringArrayList("loveViewpoint");
		marriageViewpointList = bundle.getStringArrayList("marriageViewpoint");
		hobbyList = bundle.getStringArrayList("hobby");
		favorSportList = bundle.getStringArrayList("favorSport");
		favorDishList = bundle.getStringArrayList("favorDish");
		favorPlaceList = bundle.getStringArrayList("favorPlace");
		sex = bundle.getString("sex");
	}

	/**
	 * Needs choiceListView and personalityList, so it must run after initViews, as onCreate does.
	 */
	private void initAdapter() {
		if (personalityList != null) {
			choiceAdapter = new MultiChoiceAdapter(personalityList, "personality", this);
			choiceListView.setAdapter(choiceAdapter);
		}
	}

	/**
	 * Posts to the same hobby update URL and business type as the favor screen, so onSuccess
	 * checks the "userhobby" key. Personality keys come straight from the adapter's map, only
	 * those mapped to true, and they skip convertValuesToCodes. Each key k becomes
	 * "personality[k]"=k. The other seven groups are converted and added the same way, and each is
	 * skipped when its conversion returns null.
	 */
	private void submitPersonality() {
		NetRequestBean requestBean = new NetRequestBean();
		requestBean.setUrl(ApiUrls.updateUserHobbyUrl);
		requestBean.setBizType(BizType.UPDATEUSERHOBBY);
		requestBean.setRequestHttpType(HttpMethod2.Post);
		if (choiceAdapter != null) {
			for (String key : choiceAdapter.getSelected().keySet()) {
				if (choiceAdapter.getSelected().get(key)) {
					requestBean.addParameter("personality[" + key + "]", key);
				}
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(specialityList, "speciality",
				sex) != null) {
			for (String speciality : ProfileOptionCatalog
					.convertValuesToCodes(specialityList, "speciality", sex)) {
				requestBean.addParameter("speciality[" + speciality + "]",
						speciality);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(loveViewpointList,
				"loveViewpoint", sex) != null) {
			for (String loveViewpoint : ProfileOptionCatalog
					.convertValuesToCodes(loveViewpointList, "loveViewpoint",
							sex)) {
				requestBean.addParameter(
						"loveViewpoint[" + loveViewpoint + "]", loveViewpoint);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(marriageViewpointList,
				"marriageViewpoint", sex) != null) {
			for (String marriageViewpoint : ProfileOptionCatalog
					.convertValuesToCodes(marriageViewpointList,
							"marriageViewpoint", sex)) {
				requestBean.addParameter("marriageViewpoint["
						+ marriageViewpoint + "]", marriageViewpoint);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(hobbyList, "hobby", sex) != null) {
			for (String hobby : ProfileOptionCatalog
					.convertValuesToCodes(hobbyList, "hobby", sex)) {
				requestBean.addParameter("hobby[" + hobby + "]", hobby);
			}
		}
		if (ProfileOptionCatalog
				.convertValuesToCodes(favorSportList, "favorSport", sex) != null) {
			for (String favorSport : ProfileOptionCatalog
					.convertValuesToCodes(favorSportList, "favorSport", sex)) {
				requestBean.addParameter("favorSport[" + favorSport + "]",
						favorSport);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(favorDishList, "favorDish",
				sex) != null) {
			for (String favorDish : ProfileOptionCatalog
					.convertValuesToCodes(favorDishList, "favorDish", sex)) {
				requestBean.addParameter("favorDish[" + favorDish + "]",
						favorDish);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(favorPlaceList,
				"favorPlace", sex) != null) {
			for (String favorPlace : ProfileOptionCatalog
					.convertValuesToCodes(favorPlaceList, "favorPlace", sex)) {
				requestBean.addParameter("favorPlace[" + favorPlace + "]",
						favorPlace);
			}
		}

		new NetConnector(EditPersonality.this, apiCallbackHandler, requestBean)
				.execute();
	}
	
	/**
	 * An error result sends the user to login. Otherwise, key "userhobby" with value "0" means
	 * success and any other value means failure, and both close the screen. Any other key leaves
	 * the screen open.
	 */
	@Override
	public void onSuccess(BizType bizType, Bundle bundle) {
		NetResponseBean bean = (NetResponseBean) bundle
				.getSerializable("netResponseBean");
		Gson gson = new Gson();
		ApiResult apiResult = gson.fromJson(bean.getResponseString(),
				ApiResult.class);
		if (handleErrorResult(apiResult)) {
			redirectToLogin();
			return ;
		}
		if (bizType == BizType.UPDATEUSERHOBBY) {
			if ("userhobby".equalsIgnoreCase(apiResult.getKey())) {
				if ("0".equalsIgnoreCase(apiResult.getValue())) {
					Global.showToast("更新我的个性成功！");
					Global.home.openPersonalCenter();
				} else {
					Global.showToast("更新我的个性失败！");
				}

				finishWithAnimation();
			}
		}

	}

	/**
	 * Adds nothing to the base handling.
	 */
	@Override
	public void onResult(ReturnType rsType, BizType bizType, Bundle bundle) {
		super.onResult(rsType, bizType, bundle);
	}

	@Override
	protected void onRightButtonClick() {
		submitPersonality();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_multi_choice);
		initViews();
		initAdapter();
	}
}
