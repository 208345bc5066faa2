/*
 * Rewrites a call element's references in two passes. First comes its target dialog, whose start
 * method signature and then dialog id are passed through the visitor. Then comes its parameter
 * mapping, which is rewritten against the configurator's call model rather than the script model.
 * The element is viewed once as DialogCaller and once as ProcessCaller, so it has to be usable as
 * both.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.activity.call.dialog.CallConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;

class CallRefactorer extends CommonRefactorer<CallConfigurator> {

  CallRefactorer(CallConfigurator.ConfigurableCall configurable, ScriptRefactorVisitor visitor) {
    super(configurable.toCallConfigurator(), visitor);
  }

  @Override
  void refactor() {
    refactorTarget();
    refactorParameters();
  }

  private void refactorTarget() {
    visitor.refactorElement(configurator.getElement(), DialogCaller::getTargetDialog, DialogCaller::setTargetDialog, this::refactorTargetDialog);
  }

  private void refactorParameters() {
    visitor.refactorElement(configurator.getElement(), ProcessCaller::getParameters, ProcessCaller::setParameters
         , parameters -> visitor.refactorMapping(parameters, configurator.callModel));
  }

  private UserDialogStart refactorTargetDialog(UserDialogStart targetDialog) {
    targetDialog = refactorStartMethod(targetDialog);
    return refactorDialogId(targetDialog);
  }

  private UserDialogStart refactorStartMethod(UserDialogStart targetDialog) {
    return visitor.refactorValue(targetDialog, UserDialogStart::getStartMethod, UserDialogStart::setStartMethod
         , signature -> visitor.refactorSignatureRef(signature));
  }

  private UserDialogStart refactorDialogId(UserDialogStart targetDialog) {
    return visitor.refactorValue(targetDialog, UserDialogStart::getId, UserDialogStart::setId, this::refactorDialogId);
  }

  /**
   * Returns the id as passed, so the id step leaves the UserDialogId as it is. The method
   * reference in refactorDialogId(UserDialogStart) resolves to this overload because the visitor
   * expects a function on the id type.
   */
  private UserDialogId refactorDialogId(UserDialogId id) {
    return id;
  }
}
