/*
 * Plugs the data class source generator into the build's generator lookup by reporting a fixed
 * identifier and, for each project, returning what DataClassSourceGenerator.of builds for it.
 */
package ch.veltavan.ivy.scripting.dataclass.impl;

import ch.veltavan.ivy.project.build.generate.SourceGenerator;
import ch.veltavan.ivy.project.build.generate.SourceGeneratorProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.DataClassSourceGenerator;

public class DataClassSourceGeneratorProvider implements SourceGeneratorProvider
{
  static final String ID = "DataClassSourceGenerator";

  @Override
  public SourceGenerator of(ProjectModel project)
  {
    return DataClassSourceGenerator.of(project);
  }
  
  @Override
  public String id()
  {
    return ID; 
  }
}
