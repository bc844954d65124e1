package com.netease.citydate.ui.view.home.favor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.view.home.HomeBaseView;

import java.util.Calendar;

@SuppressLint("ViewConstructor")
public class AboutPanel extends HomeBaseView
{
    private Button functionButton;
    private RelativeLayout helpCenterLayout, userAgreementLayout;
    private TextView versionText;
    
    public AboutPanel(Home home)
    {
        super(home);
        
        buildViews(home);
    }

    /**
     * All views come from R.layout.home_about, and the listeners capture the final home reference
     * so they can read its touch fields at click time rather than at build time.
     */
    private void buildViews(final Home home)
    {
        View rootView = LayoutInflater.from(home).inflate(R.layout.home_about, null);
        functionButton = (Button) rootView.findViewById(R.id.functionBtn);
        functionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns early unless TouchUtil.isClick accepts the move from home.downX/downY to
                // home.lastRawX/lastRawY as a click.
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX,
                        home.lastRawY))
                {
                    return;
                }
                home.showFunctionList();
            }
        });
        
        helpCenterLayout = (RelativeLayout)rootView.findViewById(R.id.helpCenterRL);
        helpCenterLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX,
                        home.lastRawY))
                {
                    return;
                }
                // FunctionalWebPage reads the page to show from the "url" extra, so the key must
                // match what that activity expects.
                Intent intent = new Intent();
                intent.setClass(home, FunctionalWebPage.class);
                intent.putExtra("url", "http://dating.example/special/androidhelpcenter.html");
                home.startActivity(intent);
                // Applied right after startActivity so the new page slides in from the right while
                // this one slides out to the left.
                home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        userAgreementLayout  = (RelativeLayout)rootView.findViewById(R.id.userAgreementRL);
        userAgreementLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX,
                        home.lastRawY))
                {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(home, FunctionalWebPage.class);
                intent.putExtra("url", "http://dating.example/special/appservicepolicy.html");
                home.startActivity(intent);
                home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        
        versionText = (TextView)rootView.findViewById(R.id.versionTv);
        // With the fixed string from getVersionStr this shows "version v1.5.19 build 1519".
        versionText.setText("version " + getVersionStr());
        
        TextView txtCopyrights = (TextView)rootView.findViewById(R.id.allRightsReservedTv);
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf");
        txtCopyrights.setTypeface(customFont);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        txtCopyrights.setText(getContext().getString(R.string.copyright, year));
        
        // The layout was inflated without a parent, so it is attached to this panel here; until
        // then none of the views above are on screen.
        addView(rootView);
    }
    
    private String getVersionStr()
    {
		// Returns a literal, so the label changes only when this string is edited.
		return "v1.5.19 build 1519";
	}
}
