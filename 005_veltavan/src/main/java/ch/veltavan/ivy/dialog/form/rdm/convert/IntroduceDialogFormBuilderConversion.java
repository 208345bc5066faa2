/*
 * Adds the DialogForm builder to a project's Eclipse build configuration during project
 * conversion, placing it ahead of the ModelValidation builder. It stops early with an info log
 * when the project has no .project file or already has the builder. A CoreException is logged and
 * then rethrown unchecked, so the conversion fails instead of passing silently.
 */
package ch.veltavan.ivy.dialog.form.rdm.convert;

import ch.veltavan.ivy.project.BuilderConfiguration;
import ch.veltavan.ivy.builder.Builder;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.util.io.resource.FileResource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class IntroduceDialogFormBuilderConversion implements ProjectConversion
{
  @Override
  public String name()
  {
    return "Add DialogForm builder to project";
  }

  @Override
  public int version()
  {
    return 113000;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    FileResource projectFile = context.project().fs().root().file(".project");
    // Without an Eclipse .project descriptor there is no builder list to edit, so this is treated
    // as nothing to do rather than as an error.
    if (!projectFile.exists())
    {
      context.log().info(".project does not exist. Nothing to do.");
      return;
    }

    try
    {
      IProject eclipseProject = EclipseProjectMapper.from(context.project());
      var config = new BuilderConfiguration(eclipseProject);
      // Checking first makes a repeated run leave a single DialogForm builder instead of adding a
      // second one.
      if (config.hasBuilder(Builder.DialogForm.getId()))
      {
        context.log().info("Skipping: Form Builder already exist in project " + context.project().name());
        return;
      }
      // The builder is placed just before ModelValidation rather than appended at the end.
      config.addBuilderBefore(Builder.DialogForm.getId(), Builder.ModelValidation.getId());
      context.log().info("Added DialogForm builder with id: " + Builder.DialogForm.getId());
    }
    catch (CoreException ex)
    {
      context.log().error("Failed to add DialogForm builder to project " + context.project().name(), ex);
      // convert declares no checked exceptions, so the CoreException is wrapped after being logged
      // with the project name.
      throw new RuntimeException(ex);
    }
  }

}
