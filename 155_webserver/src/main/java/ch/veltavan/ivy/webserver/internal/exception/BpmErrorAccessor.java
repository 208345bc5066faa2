/*
 * Finds a BpmError anywhere in a throwable's cause chain and resolves the process model element it
 * points at. getErrorElement parses the error's process element id into a PID, uses the PID's
 * process guid to fetch the process from the globally injected IProcessManager, and then searches
 * that process model for the PID, all inside Sudo.get.
 */
package ch.veltavan.ivy.webserver.internal.exception;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.error.BpmProcessElement;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.ExceptionUtil;

public class BpmErrorAccessor
{
  private final Throwable throwable;

  public BpmErrorAccessor(Throwable throwable)
  {
    this.throwable = throwable;
  }

  public BpmError getError()
  {
    // getErrorElement treats a null result here as no error.
    return ExceptionUtil.getCause(throwable, BpmError.class);
  }

  /**
   * @return null if there is no error or if an error occurred while looking up the error element.
   */
  public BaseElement getErrorElement()
  {
    BpmError error = getError();
    if (error == null)
    {
      return null;
    }
    BpmProcessElement bpmElement = error.getProcessElement();
    try
    {
      // Any exception thrown inside the lookup is dropped by the catch below, and the method then
      // returns null.
      return Sudo.get(() -> getErrorElementAsSystem(bpmElement));
    }
    catch (Exception e)
    {
      // lookup failures are ignored
      return null;
    }
  }

  private static BaseElement getErrorElementAsSystem(BpmProcessElement bpmElement) throws ResourceDataModelException
  {
    PID pointer = PID.of(bpmElement.getId());
    IProcessManager procMgr = DiCore.getGlobalInjector().getInstance(IProcessManager.class);
    IProcess processRdm = procMgr.findProcess(pointer.getProcessGuid());
    return processRdm.getModel().search().pid(pointer).findOneDeep();
  }
}
