/*
 * JSF bean supplying localized labels for task notification mails. The constructor takes the
 * recipient user from a request attribute. It stores that user's language and, as a fallback, the
 * content language configured for the user's security context. Every getter looks up a fixed
 * content-management URI under /mail and resolves its value for those two locales. A missing
 * object or value yields an empty string, so templates never receive null.
 */
package ch.veltavan.ivy.jsf.bean.message;

import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.language.LanguageManager;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowPriority;

import java.util.Locale;

import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

@ManagedBean(name = "ivyEMailNotifyTexts")
public class EMailNotifyTextsBean
{
  private ContentManagement cm = ContentManagement.system();
  private Locale locale;
  private Locale defaultLocale;

  public EMailNotifyTextsBean()
  {
    // The user attribute must be present, because a missing one makes getLanguage throw a
    // NullPointerException while the bean is being constructed.
    IUser user = user();
    locale = user.getLanguage();
    // This is the content language of the user's security context, passed to resolve together with
    // the user's own language.
    defaultLocale = LanguageManager.instance().configurator(user.getSecurityContext()).content();
  }
  
  private IUser user()
  {
    HttpServletRequest request = (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest();
    return (IUser)request.getAttribute("ch.veltavan.ivy.ivymailservlet.user");
  }

  public String getDailySummaryTitle()
  {
    return localize("/mail/daily/title");
  }

  public String getDailySummaryDescription()
  {
    return localize("/mail/daily/description");
  }

  public String getNewTaskSubject()
  {
    return localize("/mail/newtask/subject");
  }

  public String getNewTaskTitle()
  {
    return localize("/mail/newtask/title");
  }

  public String getNewTaskDescription()
  {
    return localize("/mail/newtask/description");
  }
  
  public String getTaskName()
  {
    return localize("/mail/task/name");
  }

  public String getTaskDescription()
  {
    return localize("/mail/task/description");
  }

  public String getTaskStart()
  {
    return localize("/mail/task/start");
  }

  public String getTaskStartShort()
  {
    return localize("/mail/task/startShort");
  }

  public String getTaskActivator()
  {
    return localize("/mail/task/activator");
  }

  public String getTaskCreationDate()
  {
    return localize("/mail/task/created");
  }

  public String getTaskExpiryDate()
  {
    return localize("/mail/task/expiry");
  }

  public String getPriority()
  {
    return localize("/mail/task/priority");
  }

  /**
   * Compares against each enum's toString text. EXCEPTION, HIGH and NORMAL map to their own keys,
   * and any other string, including an unknown value, gets the low label. A null priority throws.
   */
  public String getPriorities(String priority) 
  {
    if (priority.equals(WorkflowPriority.EXCEPTION.toString()))
    {
      return localize("/mail/priority/exception");
    }else if (priority.equals(WorkflowPriority.HIGH.toString()))
    {
      return localize("/mail/priority/high");
    }else if (priority.equals(WorkflowPriority.NORMAL.toString()))
    {
      return localize("/mail/priority/normal");
    }
      return localize("/mail/priority/low");
  }

  public String getState()
  {
    return localize("/mail/task/state");
  }

  /**
   * Only CREATED, SUSPENDED and RESUMED have their own keys, and every other state string is
   * labelled as parked.
   */
  public String getStates(String state) 
  {
    if (state.equals(TaskState.CREATED.toString()))
    {
      return localize("/mail/state/created");
    }
    else if (state.equals(TaskState.SUSPENDED.toString()))
    {
      return localize("/mail/state/suspended");
    }
    else if (state.equals(TaskState.RESUMED.toString()))
    {
      return localize("/mail/state/resumed");
    }
    return localize("/mail/state/parked");
  }

  private String localize(String uri)
  {
    var co = cm.findObject(uri).orElse(null);
    if (co == null)
    {
      return "";
    }
    // resolve is given the user's locale and the default locale. A resolved value is read as a
    // string, and no value gives an empty string.
    return cm.findValue(co)
    .resolve(locale, defaultLocale)
    .map(cov -> cov.read().string())
    .orElse("");
  }
}
