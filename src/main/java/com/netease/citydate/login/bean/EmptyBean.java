/*
 * Adds no members to ApiResult, so it carries only what ApiResult declares.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class EmptyBean extends ApiResult implements Serializable {


}
