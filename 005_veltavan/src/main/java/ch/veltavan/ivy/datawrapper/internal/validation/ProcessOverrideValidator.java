/*
 * Checks that a process overriding another one still offers every start signature of the original.
 * validate picks the path by process kind: HTML dialogs are matched by user dialog id, callable
 * subs by process path. Each path asks the project override manager whether the process overrides
 * something, then loads the original. Both paths end in validateStartMethods, which diffs the
 * start signatures of a given start event type. Each original signature that the overriding
 * process lacks becomes a warning in the shared validation result; nothing is returned.
 */
package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class ProcessOverrideValidator {
  private final IProcess process;
  private final ProcessValidationContext ctx;

  public ProcessOverrideValidator(IProcess process, ProcessValidationContext ctx) {
    this.process = process;
    this.ctx = ctx;
  }

  /**
   * @throws ResourceDataModelException when the result of the overriden process or user dialog could not be loaded
   */
  public void validate() throws ResourceDataModelException {
    // Only these two kinds can override; any other kind produces no messages.
    if (process.getKind() == ProcessKind.HTML_DIALOG) {
      validateHDOverride();
    } else if (process.getKind() == ProcessKind.CALLABLE_SUB) {
      validateCallSubOverride();
    }
  }

  private void validateCallSubOverride() throws ResourceDataModelException {
    if (manager().isOverriding(process.getPath(), OverrideType.PROCESS)) {
      validateCallSub();
    }
  }

  /**
   * @throws ResourceDataModelException when the result of the overriden call sub could not be loaded
   */
  private void validateCallSub() throws ResourceDataModelException {
    // The path of the original process, looked up in the same project's override definitions.
    var origOverride = manager().getOverrideDefinitions().getOverridden(process.getPath(),
            OverrideType.PROCESS);
    var origProcess = IProjectProcessManager.of(ctx.context().project()).findProcessByPath(origOverride);
    // An original that cannot be resolved yields no message, so only loadable originals are
    // compared.
    if (origProcess == null) {
      return;
    }
    validateStartMethods(origProcess, CallSubStart.class);
  }

  /**
   * @throws ResourceDataModelException when the result of the overriden html dialog could not be loaded
   */
  private void validateHDOverride() throws ResourceDataModelException {
    // Dialog overrides are keyed by the raw user dialog id derived from the namespace, not by the
    // file path used for callable subs.
    var processDialogId = UserDialogId.createFromNameSpace(process.getNamespace()).getRawId();
    if (manager().isOverriding(processDialogId, OverrideType.HTML_DIALOG)) {
      validateOverridingHD(processDialogId);
    }
  }

  /**
   * @throws ResourceDataModelException when the result of the overriden html dialog could not be loaded
   */
  private void validateOverridingHD(String processDialogId) throws ResourceDataModelException {
    var origOverride = manager().getOverrideDefinitions().getOverridden(processDialogId,
            OverrideType.HTML_DIALOG);
    var origUd = IProjectUserDialogManager.of(ctx.context().project()).findUserDialog(origOverride);
    if (origUd == null) {
      return;
    }
    // The original dialog's own process holds the HTML dialog starts that are compared.
    validateStartMethods(origUd.getProcess(), HtmlDialogStart.class);
  }
  
  /**
   * findDeep collects starts of the given type from the whole model, including nested levels.
   */
  private void validateStartMethods(IProcess origProcess, Class<? extends CallableStartEvent> type) {
    List<CallSignature> origStarts = origProcess.getModel().search()
            .type(type)
            .findDeep().stream()
              .map(CallableStartEvent::getSignature)
              .collect(Collectors.toList());
    // Signatures of the overriding process serve as keys; two overriding starts with an equal
    // signature make toMap throw IllegalStateException.
    Map<CallSignature, CallableStartEvent> replaceStartMap = process.getModel().search()
            .type(type)
            .findDeep().stream()
              .collect(Collectors.toMap(CallableStartEvent::getSignature, Function.identity()));
    
    // What is left are original signatures with no equal signature in the override, as decided by
    // CallSignature equality.
    origStarts.removeAll(replaceStartMap.keySet());
    if (!origStarts.isEmpty()) {
      createWarningMessages(origStarts, replaceStartMap);      
    }
  }

  /**
   * Each missing signature yields exactly one warning, and its wording depends on whether a start
   * with the same name exists.
   */
  private void createWarningMessages(List<CallSignature> nonMatchingCalls, Map<CallSignature, CallableStartEvent> replaceStartMap) {
    // overloaded starts share a name; any of them serves to locate the message
    var replaceStarts = replaceStartMap.values().stream()
            .collect(Collectors.toMap(event -> event.getSignature().getName(), Function.identity(), (first, second) -> first));
    // Example: the original has start(String) and the override only start(Integer); the names
    // match, so the warning points at the overriding start(Integer) element. If no start named
    // start exists at all, the warning carries only the file.
    for (var call : nonMatchingCalls) {
      Message msg;
      if (replaceStarts.containsKey(call.getName())) {
        var pid = replaceStarts.get(call.getName()).getPid().getRawPid();
        msg = Message.warn(pid).file(process.resource().uri())
                .text("Overriding method signature does not match original start method: '" + call + "'");
      } else {
        msg = Message.warn().file(process.resource().uri())
                .text("Overriding component does not implement start method: '" + call + "'");
      }
      // Warnings are appended to the shared result and do not stop later validators.
      ctx.result().add(msg);
    }
  }

  private IProjectOverrideManager manager() {
    return IProjectOverrideManager.of(ctx.context().project());
  }
}
