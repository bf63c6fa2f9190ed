/*
 * An immutable pair of a name and a description. It is Serializable so that a list of them can be
 * carried in a fragment's argument Bundle, as VariablePickerFragment.newInstance does.
 */
package com.zenrotro.taskernow.ui.relvevantVariables;

import java.io.Serializable;

/**
 * A variable offered in the variable picker: its name (the part before the first newline is
 * what gets inserted) and a description.
 */
public class RelevantVariable implements Serializable {

    private final String name;
    private final String description;

    public RelevantVariable(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
