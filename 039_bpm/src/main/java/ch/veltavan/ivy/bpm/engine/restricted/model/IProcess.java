/*
 * Read access to a process: its identity, execution model, parent process, elements, error
 * catchers and element lookup by id.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.process.model.value.PID;

import java.util.Collection;

public interface IProcess
{
  PID getId();

  String getName();

  IExecutionModel getExecutionModel();

  IProcess getParentProcess();

  Collection<IProcessElement> getProcessElements();

  Collection<ErrorCatcher> getErrorCatchers();

  IProcessElement getProcessElementWithId(PID id);

  String toDisplayString();
}
