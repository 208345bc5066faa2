/*
 * Describes the "new-task" notification. Loading the class registers its default subject and
 * content templates, and provideMessageContext resolves the task from the payload and exposes it
 * to those templates.
 */
package ch.veltavan.ivy.workflow.internal.notification;

import ch.veltavan.ivy.notification.action.NotificationAction;
import ch.veltavan.ivy.notification.event.NotificationEvent;
import ch.veltavan.ivy.notification.message.MessageContext;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider;
import ch.veltavan.ivy.workflow.IWorkflowManager;

public class NewTaskNotificationEvent implements NotificationEvent<NewTaskNotificationEvent.Payload>
{
  public static final String KIND = "new-task";
  
  static
  {
    // The templates read ${ivy.task...}, which resolves only because provideMessageContext binds
    // the task under "ivy.task".
    MessageTemplateProvider.registerDefaultTemplate(
      MessageTemplateProvider.TemplateKey.createSubject(KIND),
      "New Task '${ivy.task.name}' for ${ivy.task.responsibles().displayName()}");

    MessageTemplateProvider.registerDefaultTemplate(
      MessageTemplateProvider.TemplateKey.createContent(KIND),
      """
      Hello ${receiver.displayName}<br>
      <br>
      You have a new task <b>${ivy.task.name}</b> for <i>${ivy.task.responsibles().displayName()}</i>
      """);
  }
  
  @Override
  public String kind()
  {
    return KIND;
  }

  @Override
  public Result provideMessageContext(MessageContext context)
  {
    var payload = (Payload) context.payload();
    var task = IWorkflowManager.instance().findTask(payload.taskId());
    // A task deleted since the notification was created yields a result message instead of the
    // task variable and actions.
    if (task == null)
    {
      return new Result("The task " + payload.taskId + " has been deleted.");
    }
    
    context.variable("ivy.task", task);
    
    context.startAction(
      NotificationAction.createStart(task.getStartLinkEmbedded()));
    
    context.detailsAction(
      NotificationAction.createDetails(task.getDetailLink()));
    
    return Result.OK;
  }
  
  /**
   * Holds the task uuid sent by NewTaskAssignmentListener, which is looked up again when the
   * message context is built.
   */
  public record Payload(String taskId) {}
}
