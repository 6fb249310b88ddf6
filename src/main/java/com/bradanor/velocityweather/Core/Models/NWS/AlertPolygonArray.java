/*
 * List type returned by every APINWSAlerts request.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import java.util.ArrayList;

public class AlertPolygonArray extends ArrayList<AlertPolygon> {
}
