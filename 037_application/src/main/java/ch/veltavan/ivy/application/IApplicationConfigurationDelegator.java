package ch.veltavan.ivy.application;

import ch.veltavan.ivy.persistence.IPersistentTransaction;

/**
 * Answers what the application configuration needs to know of the workflow.
 *
 * @see IApplicationConfigurationManager#setApplicationConfigurationDelegator(IApplicationConfigurationDelegator)
 */
public interface IApplicationConfigurationDelegator
{
  /**
   * @param tx the transaction
   * @param pmv a process model version
   * @return true if cases of the process model version are running
   */
  boolean hasRunningCases(IPersistentTransaction tx, IProcessModelVersion pmv);

  /**
   * @param tx the transaction
   * @param processModel a process model
   * @return true if cases of the process model are running
   */
  boolean hasRunningCases(IPersistentTransaction tx, IProcessModel processModel);
}
