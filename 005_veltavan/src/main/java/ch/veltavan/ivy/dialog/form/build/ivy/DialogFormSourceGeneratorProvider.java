/*
 * Supplies a new DialogFormSourceGenerator for a given project under the fixed id held in ID, so
 * each call to of yields a fresh generator.
 */
package ch.veltavan.ivy.dialog.form.build.ivy;

import ch.veltavan.ivy.project.build.generate.SourceGenerator;
import ch.veltavan.ivy.project.build.generate.SourceGeneratorProvider;
import ch.veltavan.ivy.project.model.ProjectModel;

public class DialogFormSourceGeneratorProvider implements SourceGeneratorProvider {

  static final String ID = "DialogFormSourceGenerator";

  @Override
  public SourceGenerator of(ProjectModel project) {
    return new DialogFormSourceGenerator(project);
  }

  @Override
  public String id() {
    return ID;
  }
}
