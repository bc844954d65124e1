// Stand-in for the sign-in SDK's OnePassLoginTicket; one-tap login is not available, so none is made.
package com.netease.loginapi.expose;

public class OnePassLoginTicket {
}
