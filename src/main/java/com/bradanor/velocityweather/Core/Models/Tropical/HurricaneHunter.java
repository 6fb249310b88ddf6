package com.bradanor.velocityweather.Core.Models.Tropical;

import java.util.List;

/**
 * A reconnaissance flight and its measurements.
 */
public class HurricaneHunter {
    public String aircraftId;
    public List<HurricaneHunterPoint> points;
}
