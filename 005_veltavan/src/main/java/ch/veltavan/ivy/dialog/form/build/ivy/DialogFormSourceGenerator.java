/*
 * Turns a project's form models into generated view resources. The instance path asks the form
 * manager for the project's data models, limited to the current project, and writes each one
 * through a writer rooted at that project's file system. The static entry point does the same for
 * a single form, rooted at that form's own project. Both paths end in the private generate, which
 * picks a renderer for the form and passes the form, the renderer and the dialog's view file path
 * to a JSON resource builder.
 */
package ch.veltavan.ivy.dialog.form.build.ivy;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.jsf.build.JsonFormResourceBuilder;
import ch.veltavan.ivy.dialog.form.rdm.FormManager;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.render.core.FormRendererRegistry;
import ch.veltavan.ivy.dialog.form.render.spi.FormRenderer;
import ch.veltavan.ivy.project.build.generate.SourceGenerator;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.FileSystemSourceWriter;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.util.io.generate.SourceWriter;

public class DialogFormSourceGenerator implements SourceGenerator {

  private final ProjectModel project;

  public DialogFormSourceGenerator(ProjectModel project) {
    this.project = project;
  }

  public static DialogFormSourceGenerator of(ProjectModel project) {
    return new DialogFormSourceGenerator(project);
  }

  @Override
  public void generate() {
    // Only models of the current project are generated here, so forms that belong to related
    // projects are left untouched.
    var manager = FormManager.instance().getProjectDataModelFor(project);
    var fsWriter = new FileSystemSourceWriter(manager.project().fs());
    manager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT).getModels().
      forEach(rdm -> generate(rdm, fsWriter));
  }

  public static void generate(JsonForm rdm) {
    var fsWriter = new FileSystemSourceWriter(rdm.project().fs());
    generate(rdm, fsWriter);
  }

  private static void generate(JsonForm rdm, SourceWriter writer) {
    Form form = rdm.getFormModel();
    FormRenderer renderer = FormRendererRegistry.forForm(form);
    // The view file path is relative to the project, so the builder places its output inside the
    // file system that the writer is rooted at.
    var projectRelativeFormPath = rdm.getUserDialog().viewFile().path();
    var jsonBuilder = new JsonFormResourceBuilder(form, renderer, projectRelativeFormPath);
    jsonBuilder.write(writer);
  }
}
