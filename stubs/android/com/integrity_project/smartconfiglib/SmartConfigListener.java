/*
 * Stand-in for the SmartConfig library's listener (the device's WiFi set-up), written from the
 * app's calls: the events the set-up reports.
 */
package com.integrity_project.smartconfiglib;

public interface SmartConfigListener {

    enum SmtCfgEvent {
        FTC_SUCCESS, FTC_ERROR, FTC_TIMEOUT
    }

    void onSmartConfigEvent(SmtCfgEvent event, Exception e);
}
