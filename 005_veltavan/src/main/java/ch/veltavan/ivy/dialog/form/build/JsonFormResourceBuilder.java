/*
 * Turns form data models into XHTML view files during a build. build resolves each resource to its
 * JsonForm through the FormManager singleton and passes it to buildForm. buildForm renders the
 * form's main view into the user dialog's build view file, then renders each nested dialog into a
 * file beside it. Failures are logged rather than thrown, so one broken form or file does not stop
 * the remaining ones.
 */
package ch.veltavan.ivy.dialog.form.build;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.build.ivy.DialogFormSourceGenerator;
import ch.veltavan.ivy.dialog.form.jsf.FormDialogRenderer;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.render.core.FormRendererCore;
import ch.veltavan.log.Logger;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;

public class JsonFormResourceBuilder
{
  private static final Logger LOGGER = Logger.getClassLogger(DialogFormSourceGenerator.class);

  public static void build(List<IResource> files)
  {
    files.stream()
      .map(FormManager.instance()::getDataModelFor)
      .forEach(JsonFormResourceBuilder::buildForm);
  }

  public static void buildForm(JsonForm formRdm)
  {
    try
    {
      Form formModel  = formRdm.getFormModel();
      var xhtmlContent = FormRendererCore.render(formModel);
      var outputFile = formRdm.getUserDialog().getBuildViewFile();
      // The main view is written before the dialogs, and each dialog file goes into the same
      // folder: dialogId "confirm" yields confirm.xhtml next to the main view file.
      writeToView(xhtmlContent, outputFile);
      FormDialogRenderer.render(formModel).forEach((dialogId, dialogContent) -> {
        IFile dialogOutputFile = outputFile.getParent().getFile(new Path(dialogId +".xhtml"));
        writeToView(dialogContent, dialogOutputFile);
      });
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to build form of " + formRdm, ex);
    }
  }

  private static void writeToView(String xhtml, IFile view)
  {
    try
    {
      EclipseResourceUtil.setContent(view, xhtml);
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to render form to " + view, ex);
    }
  }

}
