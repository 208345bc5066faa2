/*
 * Builds the script variables offered for one process element. An inner context exposes the
 * repository and element to each provider reached through InputVariableProviders, and toVar turns
 * every returned declaration into a Variable. The help context set through context() is only a
 * fallback for declarations that carry none, so it must be set before getInVariables is called.
 */
package ch.veltavan.ivy.process.config.script.input;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class InputVariableFactory {

  private final IIvyScriptClassRepository repo;
  private final BaseElement element;
  /**
   * Fallback help context; context(null) leaves declarations without their own context with none
   * at all.
   */
  private IvyScriptProcessVariableHelp.HelpContext context = IvyScriptProcessVariableHelp.HelpContext.DEFAULT;

  public InputVariableFactory(IIvyScriptClassRepository repo, BaseElement element) {
    this.repo = repo;
    this.element = element;
  }

  public InputVariableFactory context(IvyScriptProcessVariableHelp.HelpContext helpContext) {
    this.context = helpContext;
    return this;
  }

  public List<Variable> getInVariables() {
    var c = new DefaultVarContext();
    return InputVariableProviders.inVars(c)
      .stream()
      .map(this::toVar)
      .toList();
  }

  private Variable toVar(IvyMemberVariableProvider.ScriptVar decl) {
    IIvyClass<?> ivyVarType = repo.getIvyClassForType(decl.type());
    // A declaration's own context wins; e.g. a null decl.context() with DEFAULT configured yields
    // DEFAULT.
    IvyScriptProcessVariableHelp.HelpContext helpCtxt = Optional.ofNullable(decl.context()).orElse(context);

    var builder = Variable.create(decl.name(), ivyVarType);
    // Blank or whitespace-only help text adds no description, so the variable keeps the builder's
    // default.
    if (!StringUtils.isBlank(decl.helpText())) {
      builder.withDescription(decl.helpText());
    }
    // Skipped only when both the declaration and the factory context are null.
    if (helpCtxt != null) {
      builder.withHelpContext(helpCtxt);
    }
    return builder.toVariable();
  }

  /**
   * Inner class, so repo() and element() always read the enclosing factory's fields.
   */
  private class DefaultVarContext implements InputVariableProvider.VarContext {

    @Override
    public IIvyScriptClassRepository repo() {
      return repo;
    }

    @Override
    public BaseElement element() {
      return element;
    }
  }

}
