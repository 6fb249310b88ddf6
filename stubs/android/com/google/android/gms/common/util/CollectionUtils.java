/*
 * Stand-in for Google Play services' com.google.android.gms.common.util.CollectionUtils (Play
 * services cannot be had here). Only isEmpty, which the code calls.
 */
package com.google.android.gms.common.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** True for a null or empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
