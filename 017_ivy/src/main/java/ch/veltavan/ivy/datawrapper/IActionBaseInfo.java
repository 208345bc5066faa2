package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.scripting.util.Variable;

/**
 * Provides access to general action information.
 * <p>
 * This is the central interface for an action table as well as the program user
 * interface action table which by default contains multiple data getter and
 * setter methods for update and retrieval of data which is contained within the
 * process model.
 * </p>
 * <p>
 * This is the base interface which provides access to the current variables
 * exposed by an action table section.
 * </p>
 */
public interface IActionBaseInfo extends IElementInfo, IDataWrapperBase, IValidatableInfo
{

  /**
   * Retrieves the dataInputVariables of the action table.
   * 
   * @return Variable[]
   */
  Variable[] getDataInputVariables();

  /**
   * Retrieves the ivyVariables of the action table.
   * 
   * @return Variable[]
   */
  Variable[] getIvyVariable();

  /**
   * Retrieves the inputVariables of the action table.
   * 
   * @return Variable[]
   */
  Variable[] getInputVariables();

  /**
   * Retrieves the outputVariables of the action table.
   * 
   * @return Variable[]
   */
  Variable[] getOutputVariables();

  /**
   * Updates the out declaration.
   * 
   * @return true if the update was successful, false otherwise.
   */
  boolean updateOutDecl();

  /**
   * Should be called if delayed updates are used.
   * 
   * @param configurator the configurator to use
   */
  void updateElement(IProcessConfigurator configurator);
}
