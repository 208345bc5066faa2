/*
 * Rewrites a callable start event in two passes. First its signature goes to the visitor's
 * signature step, then its parameter mappings are rewritten against the configurator's script
 * model. The element is viewed as CallableStartEvent for the first pass and as
 * CallableStartEventMapping for the second, so it has to be usable as both.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;

class InputParamsRefactorer extends CommonRefactorer<InputParamConfigurator> {

  InputParamsRefactorer(InputParamConfigurator.ConfigurableInputParams configurable, ScriptRefactorVisitor visitor) {
    super(configurable.toInputParamConfigurator(), visitor);
  }

  @Override
  void refactor() {
    refactorSignature();
    refactorParameterMappings();
  }

  private void refactorSignature() {
    visitor.refactorElement(configurator.getElement(), CallableStartEvent::getSignature, CallableStartEvent::setSignature
        , visitor::refactorSignature);
  }

  private void refactorParameterMappings() {
    visitor.refactorElement(configurator.getElement(), CallableStartEventMapping::getParameterMappings
        , CallableStartEventMapping::setParameterMappings
        , paramMappings -> visitor.refactorMapping(paramMappings, configurator.scriptModel));
  }
}
