/*
 * Supplies the builder registered under the ID below by returning the project's data class
 * manager, cast to IIvyBuilder. getIvyBuilder maps the Eclipse project through ProjectMapper
 * before looking up the manager, and the cast throws ClassCastException if that manager is not an
 * IIvyBuilder.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.builder.IIvyBuilder;
import ch.veltavan.ivy.builder.IIvyBuilderProvider;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import org.eclipse.core.resources.IProject;

public class DataClassBuilderProvider implements IIvyBuilderProvider
{
  @Override
  public String getId()
  {
    return "ch.veltavan.ivy.designer.dataClasses.ui.ivyDataClassBuilder";
  }

  @Override
  public IIvyBuilder getIvyBuilder(IProject project)
  {
    return (IIvyBuilder) IProjectDataClassManager.of(ProjectMapper.from(project));
  }
}
