/*
 * Adds the REST variable to IvyScript as an ivy member and declares no input variables.
 */
package ch.veltavan.ivy.rest.client.ui.internal.project;

import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IIvyScriptVariableProvider;
import ch.veltavan.ivy.datawrapper.restricted.scripting.variable.IVariableFactory;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

public class RestVariableProvider implements IIvyScriptVariableProvider {

    /**
     * Left empty, so this provider adds no in-variables.
     */
    @Override
    public void declareInVariables(IVariableFactory factory) {
    }

    @Override
    public void declareIvyMembers(IVariableFactory factory) {
        factory.declare(IvyScriptProcessVariables.REST);
    }

}
