/*
 * Rewrites the forms of the current project by loading each one and saving it, logging its path
 * and old JSON version against FormVersion.LATEST. canRun decides whether this is needed: a
 * project whose conversion version is 114007 or lower always runs, and a newer one runs only when
 * some form's JSON version differs from LATEST. canRun and convert each call readForms, so they
 * load the same set of forms through the project's FormManager data model.
 */
package ch.veltavan.ivy.dialog.form.rdm.convert;

import ch.veltavan.ivy.dialog.form.io.FormVersion;
import ch.veltavan.ivy.dialog.form.rdm.DefaultJsonForm;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.rdm.ProjectFormManager;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class UpdateFormJsonConversion implements ProjectConversion
{

  @Override
  public String name()
  {
    return "Convert Forms to format " + FormVersion.LATEST;
  }

  @Override
  public int version()
  {
    return 114008;
  }

  @Override
  public boolean canRun(ProjectConversionContext context)
  {
    // Example: a project at 114007 runs without its forms being read, while one at 114008 whose
    // forms are all at LATEST returns false below.
    if (context.version() <= 114007)
    {
      return true;
    }

    var forms = readForms(context);
    // allMatch is true on an empty set, so a project past 114007 with no forms is skipped; the
    // cast requires every form returned to be a DefaultJsonForm.
    return !forms.stream()
            .map(DefaultJsonForm.class::cast)
            .map(DefaultJsonForm::getJsonVersion)
            .allMatch(FormVersion.LATEST::equals);
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    // Every form is saved, including forms already at LATEST, because canRun's per-form check is
    // not repeated here.
    for (var form : readForms(context))
    {
      JsonVersion version = ((DefaultJsonForm)form).getJsonVersion();
      IPath path = form.getResource().getProjectRelativePath();
      context.log().info("Migrating " + path + " from " + version + " to " + FormVersion.LATEST);
      form.save();
    }
  }

  private Set<JsonForm> readForms(ProjectConversionContext context)
  {
    var procManager = FormManager.instance().getProjectDataModelFor(context.project());
    // CURRENT_PROJECT limits the result to this project's own forms.
    return procManager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels();
  }

}
