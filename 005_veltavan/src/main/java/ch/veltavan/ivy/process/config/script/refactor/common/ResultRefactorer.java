/*
 * Rewrites the result mappings of a callable start event against the configurator's script model.
 * The element's mappings go to the visitor's mapping step, with setResultMappings given as the
 * setter.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.event.start.ResultConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;

class ResultRefactorer extends CommonRefactorer<ResultConfigurator> {

  ResultRefactorer(ResultConfigurator.ConfigurableResult configurable, ScriptRefactorVisitor visitor) {
    super(configurable.toResultConfigurator(), visitor);
  }

  @Override
  void refactor() {
    visitor.refactorElement(configurator.getElement(), CallableStartEventResultMapping::getResultMappings
        , CallableStartEventResultMapping::setResultMappings
        , resultMapping -> visitor.refactorMapping(resultMapping, configurator.scriptModel));
  }
}
