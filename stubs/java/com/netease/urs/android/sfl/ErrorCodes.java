// Stand-in for the one-tap sign-in SDK's ErrorCodes constants interface (no constant is used).
package com.netease.urs.android.sfl;

public interface ErrorCodes {
}
