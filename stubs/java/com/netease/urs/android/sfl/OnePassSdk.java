// Stand-in for the one-tap sign-in SDK's OnePassSdk interface, which the tree's OnePassSdkImpl implements.
package com.netease.urs.android.sfl;

import com.netease.loginapi.expose.OnePassLoginTicket;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.urs.android.sfl.callback.Callback;

public interface OnePassSdk {
    void tryGetPhoneNumber(Callback<String> callback);

    void getOnePassLoginTicket(Callback<OnePassLoginTicket> callback);

    void doTicketLogin(String ticket, LoginOptions options, Callback<URSAccount> callback);
}
