/*
 * List type of strikes, returned by APIObservation.getLightningStrikes.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import java.util.ArrayList;

public class LightningStrikeArray extends ArrayList<LightningStrike> {
}
