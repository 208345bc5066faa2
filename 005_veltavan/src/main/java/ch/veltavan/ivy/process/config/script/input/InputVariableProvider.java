/*
 * Contract for contributing input script variables: each implementation returns declarations for
 * the element and repository given by the context.
 */
package ch.veltavan.ivy.process.config.script.input;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public interface InputVariableProvider {

  Stream<IvyMemberVariableProvider.ScriptVar> inVariables(VarContext context);

  /**
   * Gives providers read access to the class repository and the element being configured.
   */
  interface VarContext {
    IIvyScriptClassRepository repo();
    BaseElement element();
  }
}
