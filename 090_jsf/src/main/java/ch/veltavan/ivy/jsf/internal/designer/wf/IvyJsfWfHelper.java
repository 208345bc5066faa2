package ch.veltavan.ivy.jsf.internal.designer.wf;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.DesignerSessionUtil;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;

import java.util.Date;

import javax.faces.bean.ManagedBean;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Helper that exposes wf information for usage in JSF EL. This class is NOT to be used
 * in ivy production JSF templates outside of the Designer context.
 */
@SuppressWarnings("restriction")
@ManagedBean(name = "ivyJsfWfHelper")
public class IvyJsfWfHelper
{

  /**
   * Creates a new Date on each EL evaluation, so the value is the time of rendering.
   */
  public Date getCurrentDate()
  {
    return new Date();
  }

  public String getCurrentUserName()
  {
    return getSession().getSessionUserName();
  }

  /**
   * Uses the workflow context of the designer application session, not a regular runtime session.
   */
  public IWorkflowContext getWf()
  {
    return WorkflowNavigationUtil.getWorkflowSession(getSession()).getWorkflowContext();
  }

  /**
   * Needs a current FacesContext whose request is an HttpServletRequest, otherwise the cast fails.
   */
  public ISession getSession() {
    ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
    HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
     return DesignerSessionUtil.getDesignerApplicationSession(request);
  }
}
