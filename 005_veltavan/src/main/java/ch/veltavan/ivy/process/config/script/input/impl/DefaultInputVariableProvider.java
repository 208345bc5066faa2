/*
 * Contributes the single "in" variable, typed by the root process's data class. It takes the data
 * type name from the element's root process and resolves it through the repository to a Java
 * class.
 */
package ch.veltavan.ivy.process.config.script.input.impl;

import ch.veltavan.ivy.process.config.script.input.InputVariableProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.Optional;
import java.util.stream.Stream;

public class DefaultInputVariableProvider implements InputVariableProvider {

  @Override
  public Stream<IvyMemberVariableProvider.ScriptVar> inVariables(VarContext context) {
    var data = context.element().getRootProcess().getDataType().getRawType();
    // The type may be null when the data class name cannot be resolved; the variable is still
    // created.
    var in = IvyMemberVariableProvider.ScriptVar.create(IvyScriptProcessVariables.IN.getVariableName(), getType(context.repo(), data));
    return Stream.of(in);
  }

  private static Class<?> getType(IIvyScriptClassRepository repo, String typeName) {
    // Returns null instead of failing when the repository knows no class by that name.
    return Optional.ofNullable(repo.getIvyClassForName(typeName)).map(IIvyClass::getJavaClass).orElse(null);
  }
}
