/*
 * Builds, during construction, the task data for a task mail. The recipient user and an optional
 * task id come from request attributes, and a short date format is chosen for the user's locale.
 * The user's work tasks, plus the single task named by the id, are wrapped as Task models using
 * that format. The getters only return what the constructor prepared.
 */
package ch.veltavan.ivy.jsf.bean.message;

import ch.veltavan.ivy.jsf.bean.message.model.Task;
import ch.veltavan.ivy.language.LanguageConfigurator;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

@ManagedBean(name = "ivyTaskMessageBean")
public class TaskMessageBean
{
  private List<Task> tasks;
  private Task task;

  public TaskMessageBean()
  {
    var request = ((HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest());
    var user = (IUser)request.getAttribute("ch.veltavan.ivy.ivymailservlet.user");
    var taskId = (Long)request.getAttribute("ch.veltavan.ivy.ivymailservlet.task");
    
    // Locale order is the user's formatting language, then the user's language, then the
    // formatting locale configured for the security context.
    Locale locale = Optional.ofNullable(user.getFormattingLanguage())
            .or(() -> Optional.ofNullable(user.getLanguage()))
            .orElseGet(() -> new LanguageConfigurator(user.getSecurityContext()).formatting());
    var dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);

    var wfContext = IWorkflowManager.instance().getWorkflowContext(user.getSecurityContext());
    // Each work task found for the user is wrapped with the same date format.
    tasks = wfContext.findWorkTasks(user, 0, -1).getResultList().stream()
            .map(t -> new Task(t, dateFormat))
            .collect(Collectors.toList());
    
    // Without a task id attribute, the task stays null and getTask returns null.
    if (taskId != null)
    {
      this.task = new Task(wfContext.findTask(taskId), dateFormat);
    }
  }

  public List<Task> getTasks()
  {
    return tasks;
  }

  public Task getTask()
  {
    return task;
  }
}
