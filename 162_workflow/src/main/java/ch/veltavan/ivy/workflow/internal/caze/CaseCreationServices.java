/*
 * Serves the restricted case-creation service by building a new SubCaseCreator for each call and
 * returning its result; the given business case must be the internal Case type, since it is cast
 * before use, and the transaction is passed through unchanged.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.internal.caze.subcase.SubCaseCreator;
import ch.veltavan.ivy.workflow.restricted.ICaseCreationServices;

public class CaseCreationServices implements ICaseCreationServices
{

  @Override
  public ICase createSubCase(ICase businessCase,
          IStartElement startElement,
          CaseDefinition caseDefinition,
          TaskDefinition taskDefinition, IPersistentTransaction tx)
  {
    return new SubCaseCreator((Case)businessCase, startElement, caseDefinition, taskDefinition, tx).create();
  }

}
