/*
 * Accepts exactly eleven digits starting with 1; null gives false.
 */
package com.netease.citydate.util;

public class PhoneValidator {

    public static boolean isValidMobile(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
