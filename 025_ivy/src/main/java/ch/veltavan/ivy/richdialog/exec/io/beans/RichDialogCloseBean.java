package ch.veltavan.ivy.richdialog.exec.io.beans;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.richdialog.exec.application.RichApplication;
import ch.veltavan.ivy.richdialog.exec.display.UnloadDisplayRequest;
import ch.veltavan.ivy.richdialog.exec.internal.application.DisplayConfiguration;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystemAspect;
import ch.veltavan.ivy.security.restricted.fw.IPermissionChecker;
import ch.veltavan.ivy.workflow.ITask;

import com.solvozo.base.application.ApplicationContext;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * A Bean called on output of embedded RD. Used by the internal output.xml of the
 * RD PID_START PID_END pattern.
 */
public class RichDialogCloseBean
{

  private String pid;

  /**
   * The complete identifier of this process definition.
   */
  protected String processIdentifier;

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "RichDialogCloseBean " + this.pid;
  }

  /**
   * Sets the pid (<i>Process Element ID</i>) for an element contained in this
   * process definition.
   * 
   * @param _pid the pid to set
   */
  public void setPid(String _pid)
  {
    this.pid = _pid;
  }

  /**
   * Sets the processIdentifier.
   * 
   * @param _processIdentifier The processIdentifier to set.
   */
  public void setProcessIdentifier(String _processIdentifier)
  {
    this.processIdentifier = _processIdentifier;
  }

  /**
   * Closes the RichDialog given by the request parameters, executed as system.
   * 
   * @param request process request must exist and be suspended
   * @throws PersistencyException if closing the RichDialog failed
   */
  @ExecuteAsSystem
  public void closeRichDialog(IProcessRequest request) throws PersistencyException
  {
    // The advice runs the body in the system session. Any failure reaches the caller as a
    // PersistencyException.
    closeRichDialogAdvice(this, request, ExecuteAsSystemAspect.aspectOf(), null);
  }

  /**
   * Removes the panel path parameter from the given request and all its parent
   * requests.
   * 
   * @param request
   */
  private void removeParentPanelPaths(IRequest request)
  {
    // This walks up to the root request. A null start removes nothing.
    while (request != null)
    {
      request.getParameters().remove(
              "ch.veltavan.ivy.richdialog.RichDialogPanelPath");
      request = request.getParentRequest();
    }
  }

  /**
   * Finishes the closing of the RichDialog instance.
   * 
   * @param task The Task
   * @param unloadRequest the unload request
   * @param panel the panel
   * 
   * @throws PersistencyException
   */
  public static void finishRichDialogClosing(final ITask task,
      final UnloadDisplayRequest unloadRequest,
      final IRichDialogPanel panel) throws PersistencyException
  {
    // The current ULC application must be a RichApplication, or the cast throws a
    // ClassCastException.
    final RichApplication richApplication = (RichApplication) (Object) ApplicationContext.getApplication();
    richApplication.finishRichDialogClosing(panel, unloadRequest, task);
  }

  /*
   * Body of closeRichDialog, run by the advice below.
   */
  private static final void closeRichDialogBody(RichDialogCloseBean thisObject, IProcessRequest request) throws PersistencyException { 
    try
    {
      // Both parameters must be set on the request before this bean runs. The asserts below check
      // this only when assertions are enabled.
      UnloadDisplayRequest unloadRequest = (UnloadDisplayRequest) request.getParameter( "ch.veltavan.ivy.richdialog.UnloadDisplayRequest");
      IRichDialogPanel unloadedPanel = (IRichDialogPanel) request.getParameter( "ch.veltavan.ivy.richdialog.UnloadedPanel");

      assert unloadRequest != null : "Request parameter 'unloadRequest' must not be null";
      assert unloadedPanel != null : "Request parameter 'panel' must not be null";

      finishRichDialogClosing(request.getTask(), unloadRequest, unloadedPanel);
      // Only the parent chain loses the panel path parameter. This request keeps its own
      // parameters.
      thisObject.removeParentPanelPaths(request.getParentRequest());
      
      DisplayConfiguration displayConfig = (DisplayConfiguration) unloadedPanel.getPanelAPI().getAttribute("richdialog.runtimedata.RichDialogLoadDisplayConfig");
      // Only a persistent display configuration is passed on through the request. A missing or
      // non-persistent one leaves the parameter unset.
      if(displayConfig != null && displayConfig.isPersistent())
      {
        request.setParameter("ch.veltavan.ivy.richdialog.DisplayConfig", displayConfig);
      }
    }
    catch (PersistencyException e)
    {
      // A PersistencyException passes through unchanged. Any other exception is wrapped, so
      // callers only ever see PersistencyException.
      throw e;
    }
    catch( Exception e)
    {
      throw new PersistencyException(e);
    }
   }

  /*
   * Runs the body in the system session unless it already runs there.
   */
  private static final Object closeRichDialogAdvice(RichDialogCloseBean thisObject,IProcessRequest request, ExecuteAsSystemAspect aspectInstance,
          AroundClosure aroundClosure
  ) throws PersistencyException
  {
    IPermissionChecker securityManager = (IPermissionChecker) SecurityManagerFactory.getSecurityManager();
    // The body runs directly when the system session is already current, so it is never pushed
    // twice.
    if (securityManager.getCurrentExecutionContext() == securityManager.getSystemSession())
    {
      AroundClosure closure = aroundClosure;
     closeRichDialogBody(thisObject, request);
      return null;
    }

    // Push and pop are paired through finally, so the previous context comes back even when the
    // body throws.
    securityManager.pushCurrentExecutionContext(securityManager.getSystemSession());
    try
    {
      AroundClosure closure = aroundClosure;
      closeRichDialogBody(thisObject, request);
      return null;
    }
    finally
    {
      securityManager.popCurrentExecutionContext();
    }
  }
}
