/*
 * Exposes sub-case creation through ICaseCreationServices by delegating to SubCaseCreator within
 * the caller's transaction.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.internal.cases.subcases.SubCaseCreator;
import ch.veltavan.ivy.workflow.restricted.ICaseCreationServices;

public class CaseCreationServices implements ICaseCreationServices
{
  @Override
  public ICase createSubCase(ICase businessCase, IStartElement startElement, CaseDefinition caseDefinition, TaskDefinition taskDefinition, IPersistentTransaction transaction)
  {
    // The given case must be an instance of the internal Case class, otherwise the cast throws
    // ClassCastException.
    return new SubCaseCreator( (Case) businessCase, startElement, caseDefinition, taskDefinition).create(transaction);
  }

}
