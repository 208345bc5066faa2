/*
 * Request-scoped JSF bean whose actions reset the current workflow task and redirect the browser.
 * cancel chooses its target from the task's persistence, while cancelToHome and cancelTo go
 * through the same reset-then-redirect path.
 */
package ch.veltavan.ivy.jsf.bean.wf;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.environment.Ivy;
import ch.veltavan.log.Logger;

import java.io.IOException;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

@ManagedBean(name="ivyWorkflowView")
@RequestScoped
@PublicAPI
public class WorkflowBean
{
  private static final Logger LOGGER = Logger.getLogger(WorkflowBean.class);
  
  @PublicAPI
  public void cancel() throws IOException
  {
    // Persistent tasks return to the task list, and other tasks go to the application home.
    if (Ivy.wfTask().isPersistent())
    {
      cancelTo(Ivy.html().taskListRef());
    }
    else
    {
      cancelTo(Ivy.html().applicationHomeRef());
    }
  }
  
  @PublicAPI
  public void cancelToHome() throws IOException
  {
    cancelTo(Ivy.html().applicationHomeRef());
  }
  
  @PublicAPI
  public void cancelTo(String redirectPage) throws IOException
  {
    try
    {
      // A failed reset is only logged, so the redirect still happens.
      Ivy.wfTask().reset();
    }
    catch (Exception ex)
    {
      LOGGER.warn("Couldn't cancel task", ex);
    }
    FacesContext.getCurrentInstance().getExternalContext().redirect(redirectPage);
  }
}
