/*
 * Defines the "new-task" notification kind. A static block registers default subject and HTML
 * content templates for this kind when the class loads. provideMessageContext takes the payload
 * written by NewTaskAssignmentListener, looks the task up again, and exposes it to those templates
 * as ivy.task, together with start and details actions.
 */
package ch.veltavan.ivy.workflow.internal.notification;

import ch.veltavan.ivy.notification.action.NotificationAction;
import ch.veltavan.ivy.notification.event.NotificationEvent;
import ch.veltavan.ivy.notification.message.MessageContext;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;

/**
 * Informs a user about a new Task assignment
 */
public class NewTaskNotificationEvent implements NotificationEvent<NewTaskNotificationEvent.Payload> {

  public static final String KIND = "new-task";

  static {
    // Both templates read ${ivy.task...}, so they render only after provideMessageContext has set
    // that variable.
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
  public String kind() {
    return KIND;
  }

  @Override
  public Result provideMessageContext(MessageContext context) {
    // The payload is cast without a check, so only payloads of this record type may be sent with
    // this kind.
    var p = (Payload) context.payload();
    ITask task = IWorkflowManager.instance().findTask(p.taskId());
    // The task may be deleted after the notification was created; then a Result with a message is
    // returned and no variables or actions are set.
    if (task == null) {
      return new Result("The task " + p.taskId + " has been deleted.");
    }
    context.variable("ivy.task", task);
    context.startAction(NotificationAction.createStart(task.getStartLinkEmbedded()));
    context.detailsAction(NotificationAction.createDetails(task.getDetailLink()));
    return Result.OK;
  }

  /**
   * The id is kept as a string; the listener fills it with the task's uuid.
   */
  public record Payload(String taskId){}
}
