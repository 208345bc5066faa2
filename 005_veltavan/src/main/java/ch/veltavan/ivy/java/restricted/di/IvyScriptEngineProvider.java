/*
 * Supplies the ivy script engine for injection. The engine is looked up once, from the injected
 * Project's model in the constructor, and every get call returns that same instance.
 */
package ch.veltavan.ivy.java.restricted.di;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import com.google.inject.Provider;

import jakarta.inject.Inject;

/**
 * Provides the {@link IIvyScriptEngine} to inject
 *
 */
public class IvyScriptEngineProvider implements Provider<IIvyScriptEngine>
{
  private final IIvyScriptEngine engine;
  
  @Inject
  public IvyScriptEngineProvider(Project project)
  {
    engine = ch.veltavan.ivy.java.IvyScriptEngineProvider.of(project.model());
  }

  @Override
  public IIvyScriptEngine get()
  {
    return engine;
  }
}
