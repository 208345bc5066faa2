/*
 * Bundles the project, its Java index and the IvyScript engine that configurators read. The
 * one-argument of looks up both the index and the engine from the project. The two-argument form
 * leaves the index null, so a configurator built from such a context has a null javaIndex.
 */
package ch.veltavan.ivy.process.config.element;

import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

public record ElementConfiguratorContext(ProjectModel project, JavaIndex index, IIvyScriptEngine ivyScriptEngine)
{
  public static ElementConfiguratorContext of(ProjectModel project)
  {
    return of(project,
            JavaRuntime.of(project).javaIndex(),
            IvyScriptEngineProvider.of(project));
  }

  public static ElementConfiguratorContext of(ProjectModel project, IIvyScriptEngine ivyScriptEngine)
  {
    return new ElementConfiguratorContext(project, null, ivyScriptEngine);
  }

  public static ElementConfiguratorContext of(ProjectModel project,
                                              JavaIndex index,
                                              IIvyScriptEngine ivyScriptEngine)
  {
    return new ElementConfiguratorContext(project, index, ivyScriptEngine);
  }
}
