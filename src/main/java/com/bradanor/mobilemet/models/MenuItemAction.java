/*
 * Holds a menu entry's caption and data, plus a type code read from an optional third string.
 */
package com.bradanor.mobilemet.models;

public class MenuItemAction {
    private final String caption;
    private final String data;
    private int dataType = 0;

    public static final int URL = 0;
    public static final int EMAIL_SUPPORT = 1;
    public static final int SWITCH = 2;

    /**
     * The array needs at least two elements. A third equal to "email" or "switch" selects that
     * type; any other value, or no third element, leaves URL.
     */
    public MenuItemAction(String[] action) {
        caption = action[0];
        data = action[1];
        dataType = URL;
        if(action.length > 2) {
            if (action[2].equals("email")) {
                dataType = EMAIL_SUPPORT;
            }
            else if(action[2].equals("switch")) {
                dataType = SWITCH;
            }
        }
    }

    public String getCaption() {
        return caption;
    }

    public String getData() {
        return data;
    }

    public int getDataType() {
        return dataType;
    }

}
