package com.bradanor.velocityweather.Core.Methods;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Parsers.ModelParsers;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;

import java.util.List;

/**
 * Tropical storms: reconnaissance flights and forecast tracks.
 */
public class APITropical extends APIBase {

    /**
     * @param maxAgeHours the oldest measurement to return, in hours before now (all when <= 0)
     * @return the flights with their measurements of that age
     */
    public TextProductRequest<List<HurricaneHunter>> getHurricaneHunters(int maxAgeHours) {
        return new TextProductRequest<>("tropical/hurricane-hunters.json", maxAge(maxAgeHours), ModelParsers::hurricaneHunters);
    }

    /**
     * @param maxAgeHours the oldest forecast to return, in hours before now (all when <= 0)
     * @return the storms with the tracks the models forecast for them
     */
    public TextProductRequest<List<SpaghettiPlot>> getSpaghettiPlots(int maxAgeHours) {
        return new TextProductRequest<>("tropical/spaghetti-plots.json", maxAge(maxAgeHours), ModelParsers::spaghettiPlots);
    }

    private static APIParameters maxAge(int hours) {
        return hours > 0 ? new APIParameters("max_age", String.valueOf(hours)) : null;
    }
}
