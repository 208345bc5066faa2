/*
 * Supplies the form builder under a fixed id, creating a new DialogFormBuilder bound to the given
 * project on each request.
 */
package ch.veltavan.ivy.dialog.form.build.ivy;

import ch.veltavan.ivy.builder.IIvyBuilder;
import ch.veltavan.ivy.builder.IIvyBuilderProvider;

import org.eclipse.core.resources.IProject;

public class DialogFormBuilderProvider implements IIvyBuilderProvider
{
  public static final String ID = "ch.veltavan.ivy.dialog.form.build.ivyDialogFormBuilder";

  @Override
  public String getId()
  {
    return ID;
  }

  @Override
  public IIvyBuilder getIvyBuilder(IProject project)
  {
    return new DialogFormBuilder(project);
  }

}
