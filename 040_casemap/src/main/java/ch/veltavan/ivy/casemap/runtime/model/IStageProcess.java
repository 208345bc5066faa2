/*
 * A single process inside a stage. It can find its start element, link back to its owning stage,
 * and check a user's start permission and a precondition against a business case.
 */
package ch.veltavan.ivy.casemap.runtime.model;

import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

public interface IStageProcess
{
  IStartElement findStartElement();

  boolean hasUserPermissionToStart(IBusinessCase bc, IUserToken user);

  boolean fullfillsPreCondition(IBusinessCase bc);

  StageProcessModel getModel();

  IStage getStage();

  StageProcessId getId();
}
