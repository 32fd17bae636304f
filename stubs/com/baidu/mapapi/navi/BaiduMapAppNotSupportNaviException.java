// Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException: an unchecked error for a map app
// that cannot navigate.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
