/*
 * Supplies the data class source generator for a project under the id "DataClassSourceGenerator",
 * building it with DataClassSourceGenerator.of from the data class manager that
 * IProjectDataClassManager.of returns for that project.
 */
package ch.veltavan.ivy.scripting.dataclass.impl;

import ch.veltavan.ivy.builder.IIvySourceGenerator;
import ch.veltavan.ivy.builder.IIvySourceGeneratorProvider;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.DataClassSourceGenerator;

public class DataClassSourceGeneratorProvider implements IIvySourceGeneratorProvider {

  static final String ID = "DataClassSourceGenerator";

  @Override
  public IIvySourceGenerator of(Project project) {
    return DataClassSourceGenerator.of(IProjectDataClassManager.of(project));
  }

  @Override
  public String id() {
    return ID;
  }

}
