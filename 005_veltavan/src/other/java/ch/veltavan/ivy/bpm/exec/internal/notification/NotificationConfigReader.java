/*
 * Finds the notification configuration behind a "new-task" notification. It walks from the
 * notification payload to the task, then from the task's start to the process element that created
 * it, and reads that element's task configuration. Gateways that create several tasks are matched
 * through the last segment of the start request path. A missing task, process or element gives an
 * empty result rather than an error.
 */
package ch.veltavan.ivy.bpm.exec.internal.notification;

import ch.veltavan.ivy.notification.NewNotification;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.NotificationConfig;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.internal.notification.NewTaskNotificationEvent;

import java.util.Optional;

class NotificationConfigReader
{
  private final NewNotification notification;

  public NotificationConfigReader(NewNotification notification)
  {
    this.notification = notification;
  }

  /**
   * @return the {@link NotificationConfig}, if any
   */
  Optional<NotificationConfig> config()
  {
    // Other kinds return before the payload is cast in findTask, so that cast only ever sees
    // new-task payloads.
    if (!"new-task".equals(notification.kind()))
    {
      return Optional.empty();
    }
    var task = findTask();
    if (task == null)
    {
      return Optional.empty();
    }
    var start = task.getStart().getStartRequestPath();
    // Keeps the text after the last slash, so "a/b/start.ivp" gives "start.ivp". With no slash,
    // lastIndexOf returns -1 and the whole path is kept.
    var startName = start.substring(start.lastIndexOf('/') + 1);
    var element = findProcessElement(task);
    if (element == null)
    {
      return Optional.empty();
    }
    if (element instanceof TaskSwitchGateway gateway)
    {
      return getGatewayConfig(gateway, startName);
    }
    if (element instanceof SingleTaskCreator singleTask)
    {
      return Optional.of(singleTask.getTaskConfig().notification());
    }
    return Optional.empty();
  }

  private ITask findTask()
  {
    var payload = (NewTaskNotificationEvent.Payload) notification.payload();
    return IWorkflowManager.instance().findTask(payload.taskId());
  }

  private BaseElement findProcessElement(ITask task)
  {
    var manager = IProjectProcessManager.of(task.getProcessModelVersion().projectModel());
    var pid = task.getStart().getProcessElementId();
    IProcess process = manager.findProcess(pid.getProcessGuid());
    if (process == null)
    {
      return null;
    }
    return manager.findProcess(pid.getProcessGuid()).getModel().search().pid(pid).findOneDeep();
  }

  private Optional<NotificationConfig> getGatewayConfig(TaskSwitchGateway gateway, String startName)
  {
    // Picks the task config whose ivp link name equals the start name. If several match, findAny
    // may return any one of them.
    return gateway.getTaskConfigs().getTaskIdentifiers().stream()
            .filter(id -> id.getTaskIvpLinkName().equals(startName))
            .map(id -> gateway.getTaskConfigs().getTaskConfig(id).notification())
            .findAny();
  }
}
