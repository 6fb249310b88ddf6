package support.text.outline.strings;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Units;

/**
 * Builds display text line by line (info windows).
 */
public final class StringOutline {

    private StringOutline() {
    }

    @NonNull
    public static String concat(String first, String second) {
        return first + second;
    }

    @NonNull
    public static StringBuilder builderWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /**
     * @return the builder's text followed by the value in the metric or imperial unit, as chosen
     * by the measurement system
     */
    @NonNull
    public static String appendConverted(@NonNull DataValue value, @NonNull Units metric, @NonNull Units imperial, @NonNull StringBuilder builder) {
        return builder.append(Units.tryConvert(value, metric, imperial)).toString();
    }
}
