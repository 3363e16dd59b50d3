/*
 * Stand-in server replacing the vendor's web service (webservices.crashreports.example), which
 * can't be had. This handler takes the crash reports that the app posts.
 */
package com.elnomex.guitartabs.storeserver;

import java.util.Map;

/**
 * androidCrashReport/report: a form POST of device, bundle and report (GtaCrashHandler), kept in
 * the server's state. The app only logs the answer's lines.
 */
class CrashReportEndpoints extends Endpoints {

	CrashReportEndpoints(StoreState state) {
		super(state);
	}

	@Override
	Object answer(String endpoint, Map<String, String> params, String self) {
		if (!"report".equals(endpoint)) return null;
		state.crashReports.add(Map.of("device", param(params, "device"), "bundle", param(params, "bundle"), "report", param(params, "report")));
		return response(true, null, "Crash report " + state.crashReports.size() + " received") + "</RESPONSE>";
	}
}
