package internal.outline.shared.helpers;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;

/**
 * Starts the parameters of a request whose required argument must be present.
 */
public final class ParameterOutline {

    private ParameterOutline() {
    }

    /**
     * @return new, empty parameters
     * @throws NullPointerException with the message when the required argument is null
     */
    @NonNull
    public static APIParameters checkedParameters(Object required, String message) {
        if (required == null) throw new NullPointerException(message);
        return new APIParameters();
    }
}
