/*
 * Supplies the ivy script class repository for injection. On each call it takes the repository
 * from the script engine that belongs to the current project's model.
 */
package ch.veltavan.ivy.java.restricted.di;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

/** 
 * Provides the {@link IIvyScriptClassRepository} to inject
 *
 */
@Singleton
public class IvyScriptClassRepositoryProvider implements Provider<IIvyScriptClassRepository>
{
  /**
   * Held as a Provider, so this singleton looks up the project on each get call instead of fixing
   * it at creation.
   */
  @Inject
  private Provider<Project> project;

  @Override
  public IIvyScriptClassRepository get()
  {
    return ch.veltavan.ivy.java.IvyScriptEngineProvider.of(project.get().model()).getClassRepository();
  }
  
}
