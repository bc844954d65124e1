/*
 * Lets the user switch the server domain, either by tapping an entry from resource arrays or by
 * typing one, then asks whether to log out and exit. onCreate sets the layout and calls initViews,
 * which loads three parallel arrays and wires both the list and the confirm button to
 * switchDomain. switchDomain stores the choice through ServerConfig before it shows the prompt, so
 * the new settings are already saved even if the user cancels.
 */
package com.netease.citydate.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.ui.util.ServerConfig;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;

public class DomainList extends BaseActivity {

    private ListView domainList;
    private EditText domainEdit;
    private Button confirmButton;
    /**
     * debugIds, pushDebugIds and domainNames are read at the same list position, so all three
     * arrays must share order and length; a shorter id array makes a tap throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] debugIds;
    private int[] pushDebugIds;
    private String[] domainNames;

    private void switchDomain(String domainName, int debugId, int pushDebugId) {
        ServerConfig.saveSettings(domainName, debugId, pushDebugId);
        showLogoutDialog();
    }

    /**
     * 状态提示对话框
     */
    private void showLogoutDialog() {
        // An exception while building or showing the dialog is caught and ignored, so the domain
        // change saved just before still stands without any prompt.
        try {
            ConfirmDialog dialog = new ConfirmDialog(DomainList.this);
            dialog.setTitleText("退出登录");
            dialog.setMessage("退出后您将无法收到别人的信息，是否继续？");
            dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    clearUserData();
                    // Confirming closes the login session and then ends the whole process with
                    // System.exit(0), so the next start runs with the newly saved domain.
                    System.exit(0);
                }

            });
            dialog.setLeftButton(R.string.cancel, null).show();
        } catch (Exception e) {

        }
    }

    private void clearUserData() {
        LoginManager.closeLoginSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_list);
        showTitle("域名列表");
        initViews();
    }

    public void initViews() {

        debugIds = getResources().getIntArray(R.array.debug);
        pushDebugIds = getResources().getIntArray(R.array.push_debug);

        domainNames = getResources().getStringArray(R.array.domians);
        domainList = (ListView) findViewById(R.id.domain_lv);
        domainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String domainName = domainNames[position];
                int debugId = debugIds[position];
                int pushDebugId = pushDebugIds[position];
                switchDomain(domainName, debugId, pushDebugId);
            }
        });
        domainEdit = (EditText) findViewById(R.id.edit_domain);

        confirmButton = (Button) findViewById(R.id.btn_domain_confirm);
        confirmButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String domainName = domainEdit.getText().toString();
                // A typed domain carries 0 for both ids, and the text goes through unchanged, even
                // when it is empty.
                switchDomain(domainName, 0, 0);
            }
        });

    }
}
