/*
 * Contract for the model behind an IvyScript editor. It exposes data and environment variable
 * providers, a required return type, a class repository, the script engine and contexts, and an
 * optional project. It acts as both an Observer and an IObservable.
 */
package ch.veltavan.ivy.ui.script.model;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.util.IObservable;

import java.util.List;
import java.util.Observer;

public interface IIvyScriptEditorModel extends Observer, IObservable
{
  IIvyScriptVariableProvider getDataVariableProvider();

  IIvyScriptVariableProvider getEnvironmentVariableProvider();

  IIvyClass<?> getRequiredReturnType();

  void setRequiredReturnType(IIvyClass<?> requiredReturnType);

  IIvyScriptClassRepository getClassRepository();

  IIvyScriptContext getBaseContext();

  IIvyScriptContext getContext();

  IIvyScriptEngine getEngine();

  IIvyProject getIvyProject();

  void setIvyProject(IIvyProject ivyProject);

  /**
   * Redeclared here so that implementations can attach extra behaviour to removing an observer.
   */
  @Override
  void deleteObserver(Observer o);

  /**
   * Returns the variables of both providers together.
   */
  List<IVariable> getVariables();
}
