/*
 * Runs every source generator registered for a project: each SourceGeneratorProvider extension
 * found by the extension point manager builds a generator for the project, and that generator is
 * run at once.
 */
package ch.veltavan.ivy.project.build;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.project.build.generate.SourceGenerator;
import ch.veltavan.ivy.project.build.generate.SourceGeneratorProvider;
import ch.veltavan.ivy.project.model.ProjectModel;

public interface ProjectSourceGenerator
{

  static void generate(ProjectModel project)
  {
    IIvyExtensionPointManager.instance().getExtensions(SourceGeneratorProvider.class).stream()
      .map(provider -> provider.of(project))
      .forEach(SourceGenerator::generate);
    
  }
  
}
