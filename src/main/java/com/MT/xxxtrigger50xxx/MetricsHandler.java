// Stand-in for an outside usage-metrics reporting service, which is not rebuilt: it sends nothing anywhere.
package com.MT.xxxtrigger50xxx;

public class MetricsHandler {

	/**
	 * Calling this has no effect.
	 */
	public static void addMetrics() {
	}
}
