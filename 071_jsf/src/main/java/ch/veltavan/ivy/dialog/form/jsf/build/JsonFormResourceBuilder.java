package ch.veltavan.ivy.dialog.form.jsf.build;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.jsf.FormDialogRenderer;
import ch.veltavan.ivy.dialog.form.render.spi.FormRenderer;
import ch.veltavan.util.io.generate.SourceWriter;
import ch.veltavan.util.io.resource.FilePath;

/**
 * Renders one dialog form into its build views: the main view and one view per nested dialog.
 * They go below the project's target folder, mirroring the dialog folder, e.g. the form
 * com/x/Foo/Foo.f.json gives target/com/x/Foo/Foo.xhtml and target/com/x/Foo/&lt;dialogId&gt;.xhtml.
 */
public class JsonFormResourceBuilder
{
  private static final String BUILD_FOLDER = "target";
  private static final String VIEW_EXT = ".xhtml";

  private final Form form;
  private final FormRenderer renderer;
  private final FilePath projectRelativeFormPath;

  public JsonFormResourceBuilder(Form form, FormRenderer renderer, FilePath projectRelativeFormPath)
  {
    this.form = form;
    this.renderer = renderer;
    this.projectRelativeFormPath = projectRelativeFormPath;
  }

  public void write(SourceWriter writer)
  {
    FilePath dialogFolder = projectRelativeFormPath.parent();
    FilePath buildFolder = FilePath.of(BUILD_FOLDER).append(dialogFolder);
    writer.write(buildFolder.append(dialogFolder.name() + VIEW_EXT).toString(), renderer.render(form));
    FormDialogRenderer.render(form).forEach((dialogId, dialogContent) ->
      writer.write(buildFolder.append(dialogId + VIEW_EXT).toString(), dialogContent));
  }
}
