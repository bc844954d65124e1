// Stand-in for the sign-in SDK's URSAPI: the requests the SDK reports on.
package com.netease.loginapi.expose;

public enum URSAPI {
    INIT_MOB_APP, LOGIN, AQUIRE_SMS_CODE, VERTIFY_SMS_CODE, GET_MASC_URL, AQUIRE_WEB_TICKET, ONE_PASS_LOGIN, ONE_PASS_TICKET
}
