/*
 * Builds an IvyScript context for a project's request variables. createContextFor takes the
 * project's class repository and wraps a context builder. Each RequestVariableValueProviders
 * contributor then pushes variables and ivy members into the builder through the setter methods.
 * Finally the project's base context is attached as the outer context and the result is built.
 */
package ch.veltavan.ivy.request.restricted.variable;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.request.impl.BaseContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestVariableValueProviders;

public final class RequestContextFactoryImpl implements RequestContextFactory 
{
  private final ProjectModel project;
  /**
   * There is one builder per factory instance. The setters write into it and createContext builds
   * from it, so a second createContext call would run the providers again over the variables
   * already set.
   */
  private final IIvyScriptContext.Builder builder;

  RequestContextFactoryImpl(ProjectModel project, IIvyScriptClassRepository repo)
  {
    this.project = project;
    this.builder = IIvyScriptContext.create(repo);
  }

  public static IIvyScriptContext createContextFor(ProjectModel project) throws IvyScriptException 
  {
    var classRepository = IvyScriptEngineProvider.of(project).getClassRepository();
    var contextCreator = new RequestContextFactoryImpl(project, classRepository);
    return contextCreator.createContext();
  }

  @Override
  public void setVariable(IvyScriptProcessVariables variable, Object value) 
  {
    builder.variable(variable, value);
  }

  @Override
  public void setVariable(String variableName, Object value) 
  {
    builder.variable(variableName, value);
  }

  @Override
  public void setIvyMember(String memberName, Object value) 
  {
    builder.ivyVariableMember(memberName, value);
  }

  IIvyScriptContext createContext() throws IvyScriptException 
  {
    // Providers run before the outer context is set, so every contributed variable is already in
    // the builder when it is built. An IvyScriptException from any provider aborts creation.
    setupRequestContextVariables();
    var baseContext = BaseContextFactory.get(Project.of(project));
    builder.outerContext(baseContext);
    return builder.toIvyScriptContext();
  }

  private void setupRequestContextVariables() throws IvyScriptException 
  {
    for (var provider : RequestVariableValueProviders.contribs()) 
    {
      provider.setVariables(this);
    }
  }
}
