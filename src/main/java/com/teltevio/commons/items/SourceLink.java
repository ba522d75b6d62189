package com.teltevio.commons.items;

/**
 * Where a recipe comes from.
 */
public class SourceLink {
    private final String _valueToDisplay;

    /**
     * @param valueToDisplay the source as shown to the user, null when the recipe has no source
     */
    public SourceLink(String valueToDisplay) {
        _valueToDisplay = valueToDisplay;
    }

    public String getValueToDisplay() {
        return _valueToDisplay;
    }
}
