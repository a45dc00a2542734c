/*
 * The action string is built once, at class load, from AppInfo's package name.
 */
package com.brivevo.securesurf.config;

import com.brivevo.securesurf.util.AppInfo;

public class ServiceActions {

    public static final String coreServiceAction = AppInfo.getInstance().getPackageName() + ".ACTION.CORE_SERVICE";
}
