package outline.support.text.format;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Units;

/**
 * Builds display text line by line (map callouts).
 */
public final class StringOutlines {

    private StringOutlines() {
    }

    @NonNull
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    @NonNull
    public static StringBuilder concat(String first, String second) {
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

    /** @return the builder's text followed by the value in its own unit */
    @NonNull
    public static String appendValue(@NonNull DataValue value, @NonNull StringBuilder builder) {
        return builder.append(value.getStringWithUnit()).toString();
    }
}
