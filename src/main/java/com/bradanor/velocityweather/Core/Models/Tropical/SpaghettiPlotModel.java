/*
 * One model's track within a spaghetti plot; color is an ARGB int.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import java.util.List;

public class SpaghettiPlotModel {
    public String name;
    public int color;
    public List<SpaghettiPlotPoint> points;
}
