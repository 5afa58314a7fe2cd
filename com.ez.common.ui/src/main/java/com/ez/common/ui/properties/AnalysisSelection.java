package com.ez.common.ui.properties;

import java.util.Collection;

/**
 * A selected analysis, as the property sections show it: its name, its type and the names of its
 * inputs.
 */
public class AnalysisSelection {

    private final String analysisName;
    private final String analysisType;
    private final Collection<String> inputs;

    public AnalysisSelection(String analysisName, String analysisType, Collection<String> inputs) {
        this.analysisName = analysisName;
        this.analysisType = analysisType;
        this.inputs = inputs;
    }

    public String getAnalysisName() {
        return analysisName;
    }

    public String getAnalysisType() {
        return analysisType;
    }

    public Collection<String> getInputs() {
        return inputs;
    }
}
