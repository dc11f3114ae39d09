// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics): only the scenario type the app names.
package com.umeng.analytics;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_GAME
    }
}
