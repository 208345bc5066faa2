package ch.veltavan.ivy.java;

import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.internal.MavenIvyScriptEngineProvider;
import ch.veltavan.ivy.java.internal.StandardIvyScriptEngineProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

/**
 * Creates the {@link IIvyScriptEngine} for a {@link ProjectModel}
 * <p>
 * This factory is AutoCloseable, which means that if you create it, you
 * have to close it.
 */
public interface IvyScriptEngineProvider extends AutoCloseable
{

  /**
   * Acquire an {@link IIvyScriptEngine} for the given project.
   * @param project whose classloader the script engine shall use
   * @return the engine that uses the given project as classloader
   */
  public static IIvyScriptEngine of(ProjectModel project) {
    // Try-with-resources closes the provider before the method returns. The engine obtained from
    // it is still handed to the caller.
    try (var factory = forStandard(project)) {
      return factory.get();
    }
  }

  /**
   * Unlike forStandard, the Maven variant also takes a JavaIndex.
   */
  static IvyScriptEngineProvider forMaven(JavaIndex javaIndex, ProjectModel project) {
    return new MavenIvyScriptEngineProvider(javaIndex, project);
  }

  static IvyScriptEngineProvider forStandard(ProjectModel project) {
    return new StandardIvyScriptEngineProvider(project);
  }

  IIvyScriptEngine get();

  @Override
  void close();
}
