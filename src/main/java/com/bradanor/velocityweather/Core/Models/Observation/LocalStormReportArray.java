/*
 * List type of reports, returned by APIObservation.getLocalStormReports.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import java.util.ArrayList;

public class LocalStormReportArray extends ArrayList<LocalStormReport> {
}
