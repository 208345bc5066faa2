/*
 * Hands out one IvyScript context per project, with the variables application and project already
 * declared. The context is built lazily on the first call and kept by a ContextCreator that
 * ProjectScopeUtil holds for the project's scope, so later calls return the same instance.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.di.ProjectScopeUtil;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import jakarta.inject.Singleton;

public class BaseContextFactory
{
  /**
   * Synchronized on the class, so two threads cannot both see a null context and build it twice.
   */
  public synchronized static IIvyScriptContext get(Project project)
  {
    return ProjectScopeUtil.getScopedObject(project, ContextCreator.class).getOrCreate(project);
  }

  
  @Singleton
  private static class ContextCreator
  {
    private IIvyScriptContext context;

    public IIvyScriptContext getOrCreate(Project project)
    {
      if (context == null)
      {
        IIvyScriptClassRepository repo = IvyScriptEngineProvider.of(project.model()).getClassRepository();
        // Types are resolved through the thread-local view of the project's script class
        // repository.
        context = create(project, repo.getThreadLocalClassRepository());
      }
      return context;
    }
    
    private static IIvyScriptContext create(Project project, IIvyScriptClassRepository repo) 
    {   
      try
      {
        IIvyScriptContext ctxt = IvyScriptContextFactory.createIvyScriptContext();

        // Each variable is declared with its IvyScript type before a value is set on it.
        ctxt.declareVariable("application", repo.getIvyClassForType(Application.class));
        ctxt.setObject("application", project.app());
        
        ctxt.declareVariable("project", repo.getIvyClassForType(Project.class));        
        ctxt.setObject("project", project);
        
        return ctxt;
      }
      catch (IvyScriptException ex)
      {
        // Script setup errors are rethrown unchecked, with the project named in the message.
        throw new RuntimeException("Failed to setup scripting context for "+project, ex);
      }
    }
  }
}
