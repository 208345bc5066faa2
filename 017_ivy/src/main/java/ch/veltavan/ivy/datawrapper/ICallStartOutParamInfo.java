package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.scripting.util.Variable;

/**
 * Wraps the IConfigurator for process element Start.
 */
public interface ICallStartOutParamInfo extends IActionTableInfo 
{
    /**
     * Replaces the whole set of output parameters of the call start element with the given array.
     */
    void setOutputParameters(Variable[] outputParameters);        
}
