/*
 * Contract for an observable, name-keyed collection of IvyScript variables that can be added,
 * removed, replaced or listed.
 */
package ch.veltavan.ivy.ui.script.model;

import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.util.IObservable;

import java.util.List;
import java.util.Set;

public interface IIvyScriptVariableProvider extends IObservable
{
  void addVariable(IVariable var);

  void removeVariable(String name);

  IVariable getVariable(String name);

  void setVariables(List<? extends IVariable> variables);

  List<IVariable> getVariables();

  Set<String> getVariableNames();
}
