/*
 * Finds the dialog runtime that a JSF instance URL points to and exposes that runtime's task. The
 * URL is matched against the instances path that IvyJsfViewPathHelper.getExternalViewPath builds.
 * The id it yields is then looked up across the dialog runtime managers of the current session.
 */
package ch.veltavan.ivy.dialog.execution.jsf;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.api.DialogInstance;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import java.util.regex.Pattern;

class DialogRuntimeInstance implements DialogInstance {

  static final JsfInstanceParser INSTANCE_PARSER =
      new JsfInstanceParser(Pattern.compile("faces/instances/[^/]+/([^/]+)/"));

  private final DialogRuntime dialogRuntime;

  static DialogInstance forUri(String url) {
    var instanceId = INSTANCE_PARSER.extractInstanceId(url);
    if (instanceId.isEmpty()) {
      return null;
    }
    var managers = DialogRuntimeManager.dialogRuntimeManagersOf(ISession.current());
    // Managers are tried in order and the first one that knows the id wins. A null from
    // getDialogRuntime leaves the Optional empty, so the next manager is tried.
    for (var manager : managers) {
      var dialogRuntime = instanceId.map(manager::getDialogRuntime);
      if (dialogRuntime.isPresent()) {
        return create(dialogRuntime.get());
      }
    }
    return null;
  }

  private static DialogInstance create(DialogRuntime runtime) {
    return (runtime != null) ? new DialogRuntimeInstance(runtime) : null;
  }

  private DialogRuntimeInstance(DialogRuntime dialogRuntime) {
    this.dialogRuntime = dialogRuntime;
  }

  @Override
  public ITask task() {
    return dialogRuntime.getTask();
  }

}
