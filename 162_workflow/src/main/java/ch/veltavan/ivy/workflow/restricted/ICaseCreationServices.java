package ch.veltavan.ivy.workflow.restricted;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseDefinition;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.TaskDefinition;
import ch.veltavan.ivy.workflow.internal.caze.CaseCreationServices;

import com.google.inject.ImplementedBy;

/**
 * Internal helper methods to create {@link ICase} entities. This interface is pure
 * technical nature and should be used by internal friend code only.
 */
@ImplementedBy(CaseCreationServices.class)
public interface ICaseCreationServices
{

  /**
   * Creates a new sub-case that originates from the given start element.
   *
   * @param parentCase a parent case
   * @param startElement the start element
   * @param originCaseDefinition the case definition for which the event was defined
   * @param originTaskDefinition the task definition for which the event was defined
   * @param t the persistent transaction
   * @return the new sub case. the user must ensure that the transaction is persisted
   */
  ICase createSubCase(ICase parentCase, IStartElement startElement, CaseDefinition originCaseDefinition, TaskDefinition originTaskDefinition, IPersistentTransaction t);
}
