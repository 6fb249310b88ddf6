/*
 * What the three requests of MetarPinLoader gathered; each value stays null when its request
 * failed. Written by the callbacks before they count down, read after the latch opened.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

class MetarPinLoader$Results {
    Placemark placemark;
    Condition condition;
    AlertPolygonArray alerts;
}
