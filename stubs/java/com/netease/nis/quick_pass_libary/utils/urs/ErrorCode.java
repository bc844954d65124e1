// Stand-in for the quick-pass library's ErrorCode constants interface (no constant is used).
package com.netease.nis.quick_pass_libary.utils.urs;

public interface ErrorCode {
}
