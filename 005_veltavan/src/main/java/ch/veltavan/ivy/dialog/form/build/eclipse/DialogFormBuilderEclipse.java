/*
 * Eclipse incremental builder that regenerates dialog form views. Each build first checks that
 * this builder is ordered before model validation in the project's builders. It then collects form
 * JSON files with a JsonFormsCollector, over the whole project or over the saved delta. The
 * collected list is passed to JsonFormResourceBuilder.
 */
package ch.veltavan.ivy.dialog.form.build.eclipse;

import ch.veltavan.ivy.project.BuilderValidator;
import ch.veltavan.ivy.builder.Builder;
import ch.veltavan.ivy.dialog.form.build.JsonFormResourceBuilder;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class DialogFormBuilderEclipse extends IncrementalProjectBuilder
{
  /**
   * Problem type id handed to BuilderValidator for the builder order check.
   */
  private static final String IVY_DIALOG_FORM_PROBLEM = "ch.veltavan.ivy.dialog.form.ivyDialogFormProblem";
  private static final Logger LOGGER = Logger.getLogger(DialogFormBuilderEclipse.class);

  @Override
  protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
  {
    var project = getProject();
    validateBuilderOrder(project);
    var jsons = new JsonFormsCollector();
    // A full build, or a build without a saved delta, visits the whole project, otherwise only
    // the changed resources are visited.
    if (kind == FULL_BUILD || getDelta(project) == null)
    {
      project.accept(jsons);
    }
    else
    {
      getDelta(project).accept(jsons);
    }
    List<IResource> files = jsons.formJson;
    JsonFormResourceBuilder.build(files);
    // Returning null tells Eclipse this builder needs no deltas of other projects for its next
    // run.
    return null;
  }

  private static void validateBuilderOrder(IProject project)
  {
    try
    {
      new BuilderValidator(project, IVY_DIALOG_FORM_PROBLEM)
              .builderIsBeforeBuilder(Builder.DialogForm.getId(),
                                        Builder.ModelValidation.getId())
              .validate();
    }
    catch (CoreException ex)
    {
      // A failed order check is only logged; the build still goes on.
      LOGGER.error("Failed to validate builder order for project " + project, ex);
    }
  }

}
