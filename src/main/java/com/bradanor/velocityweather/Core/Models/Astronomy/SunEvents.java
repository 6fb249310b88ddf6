/*
 * Holds sunrise and sunset as filled by APIAstronomy; either may be null.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import java.util.Date;

public class SunEvents {
    public Date sunrise;
    public Date sunset;
}
