/*
 * Declares no members beyond ApiResult, only a fixed serialVersionUID for Java serialization.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class MarkerBean extends ApiResult implements Serializable {

    private static final long serialVersionUID = -1944059849697998459L;

}
