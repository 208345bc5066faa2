/*
 * Finds the process-model notification config behind a notification. It handles only "new-task"
 * notifications: it looks up the task from the payload's task id, then the process element its
 * start points to. A TaskSwitchGateway creates several tasks, so the matching task config is
 * chosen by the last segment of the task's start request path. A SingleTaskCreator has exactly one
 * task config. Any lookup that fails, or an element of another kind, gives an empty Optional,
 * which callers map to their defaults.
 */
package ch.veltavan.ivy.bpm.exec.internal.notification;

import ch.veltavan.ivy.notification.NewNotification;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.NotificationConfig;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.internal.notification.NewTaskNotificationEvent;

import java.util.Optional;

class NotificationConfigReader {

  private final NewNotification notification;

  public NotificationConfigReader(NewNotification notification) {
    this.notification = notification;
  }

  Optional<NotificationConfig> config() {
    // Other notification kinds carry different payloads, so they are rejected before the payload
    // is cast.
    if (!"new-task".equals(notification.kind())) {
      return Optional.empty();
    }

    var task = findTask();
    if (task == null) {
      return Optional.empty();
    }
    // The start name is the part after the last '/', e.g. "proc/x/start.ivp" gives "start.ivp";
    // with no '/', lastIndexOf returns -1 and the whole path is kept.
    var start = task.getStart().getStartRequestPath();
    var startName = start.substring(start.lastIndexOf('/') + 1);

    var element = findProcessElement(task);
    if (element == null) {
      return Optional.empty();
    }
    // The gateway check comes first so a gateway is resolved per task, using the start name.
    if (element instanceof TaskSwitchGateway gateway) {
      return getGatewayConfig(gateway, startName);
    }

    if (element instanceof SingleTaskCreator singleTask) {
      return Optional.of(singleTask.getTaskConfig().notification());
    }
    return Optional.empty();
  }

  private ITask findTask() {
    // A "new-task" notification must carry a NewTaskNotificationEvent payload, or this cast
    // throws.
    NewTaskNotificationEvent.Payload payload = (NewTaskNotificationEvent.Payload) notification.payload();
    return IWorkflowManager.instance().findTask(payload.taskId());
  }

  private BaseElement findProcessElement(ITask task) {
    var manager = IProjectProcessManager.of(task.getProcessModelVersion().project());
    PID pid = task.getStart().getProcessElementId();
    // The task's start element PID gives the process GUID; a missing process yields null, which
    // config() turns into an empty result.
    IProcess process = manager.findProcess(pid.getProcessGuid(), false);
    if (process == null) {
      return null;
    }
    return manager.findProcess(pid.getProcessGuid(), false).getModel()
        .search()
        .pid(pid)
        .findOneDeep();
  }

  private Optional<NotificationConfig> getGatewayConfig(TaskSwitchGateway gateway, String startName) {
    // Task identifiers are matched on their IVP link name; if none matches the result is empty,
    // and if several match any one of them is returned.
    return gateway.getTaskConfigs().getTaskIdentifiers().stream()
        .filter(id -> id.getTaskIvpLinkName().equals(startName))
        .map(id -> gateway.getTaskConfigs().getTaskConfig(id).notification())
        .findAny();
  }

}
