package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.datawrapper.infoprovider.INameInfoExtendedProvider;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.Pair;

/**
 * Commmon interface for the start element.
 * <p>
 * The interface is used to simplify the access to the part of the datawrapper 
 * which provides information about the called start element.
 */
public interface IDataWrapperStart extends IDataWrapperBase, INameInfoExtendedProvider 
{

		/**
		 * @return the visible input variables of this element.
		 */
		Variable[] getInputParameters();
		/**
		 * @return the visible output variables of this element.
		 */
		Variable[] getOutputVariables();
     
    /**
     * Returns the call target specification
     * @return Pair<String, MethodSignature>
     */
    Pair<String, MethodSignature> getCallTargetSpec();

    /**
     * Returns the call method signature
     * @return MethodSignature
     */
    MethodSignature getCallSignature();
    
    /**
     * Returns a info about defined input parameter
     * @return IStartInParamInfo
     */
    IStartInParamInfo getStartInputParamInfo();
}
