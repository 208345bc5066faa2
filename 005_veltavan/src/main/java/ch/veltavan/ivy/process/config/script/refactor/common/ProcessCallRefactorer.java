/*
 * Rewrites a process call element. Its call target signature goes through the visitor's signature
 * step first, then its parameter mapping is rewritten against the configurator's call model, the
 * same parameter pass CallRefactorer performs for dialog calls.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.activity.call.ProcessCallConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;

class ProcessCallRefactorer extends CommonRefactorer<ProcessCallConfigurator> {

  ProcessCallRefactorer(ProcessCallConfigurator.ConfigurableProcessCall configurable, ScriptRefactorVisitor visitor) {
    super(configurable.toProcessCallConfigurator(), visitor);
  }

  @Override
  void refactor() {
    refactorTarget();
    refactorParameters();
  }

  private void refactorTarget() {
    // The call target is a signature; the element must be a ProcessCaller, or this throws a ClassCastException.
    visitor.refactorElement(configurator.getElement(), ProcessCaller::getCallTarget, ProcessCaller::setCallTarget
         , visitor::refactorSignature);
  }

  private void refactorParameters() {
    // Parameters are rewritten against callModel, not scriptModel, unlike the mappings in the
    // start-event refactorers.
    visitor.refactorElement(configurator.getElement(), ProcessCaller::getParameters, ProcessCaller::setParameters
         , parameters -> visitor.refactorMapping(parameters, configurator.callModel));
  }
}
