package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.scripting.util.Variable;

/************************************************************************
 * This is the base interface for providers of information concerning a
 * process element.
 * <p>
 * This is the central interface which identifies the zProzessContext as well
 * as the zFacade the provider is associated with. 
 * </p>
 ***********************************************************************/
public interface IElementInfo
{
  /**
	 * Returns the DataWrapper containing this info. 
	 */
	DataWrapper<?> getContainingDataWrapper();

  /**
   * This allows clients of this providers to check whether a aspect is active
   * and supported for this dataProvider without having a instanceof check 
   * which does not support interface inheritance.
   * Additionally aspects can be specified more dynamically as well
   * @param aspect
   * @return true if the aspect is supported
   */
  boolean representsAspect(String aspect);

  /**
   * @return all variables visible at currently at the input arc
   */
  Variable[] getVariables();
}
