package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import java.util.TimeZone;

/**
 * The time zone of a place.
 */
public class UTCOffset {
    public TimeZone timeZone;
}
