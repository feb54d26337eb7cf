/*
 * Subclasses the JPush SDK's JCommonService without adding members, inheriting all its behaviour.
 */
package com.fenlarix.dongxingmanager.myreceiver;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
