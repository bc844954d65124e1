/*
 * Adds two public boolean flags to ApiResult, both false until assigned.
 */
package com.netease.citydate.login.bean;

public class StatusFlags extends ApiResult {
    public boolean redPot;
    public boolean passSet;
}
