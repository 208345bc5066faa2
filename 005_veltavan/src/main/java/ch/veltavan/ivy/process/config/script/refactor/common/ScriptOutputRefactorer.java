/*
 * Rewrites the output mapping of a script-capable element. The visitor reads it with getOutput,
 * runs the mapping step against the configurator's script model, and is given setOutput to store
 * the result.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;

class ScriptOutputRefactorer extends CommonRefactorer<ScriptableOutputConfigurator> {

  ScriptOutputRefactorer(ScriptableOutputConfigurator.ConfigurableScriptOutput configurable, ScriptRefactorVisitor visitor) {
    super(configurable.toScriptConfigurator(), visitor);
  }

  @Override
  void refactor() {
    visitor.refactorElement(configurator.getElement(), ScriptableOutput::getOutput, ScriptableOutput::setOutput
         , output -> visitor.refactorMapping(output, configurator.scriptModel));
  }
}
