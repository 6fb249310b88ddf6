package com.bradanor.velocityweather.Core.Models.Tropical;

import java.util.List;

/**
 * The tracks that several models forecast for one storm.
 */
public class SpaghettiPlot {
    public String name;
    public List<SpaghettiPlotModel> models;
}
