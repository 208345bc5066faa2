/*
 * Supplies the builder with a web service process source generator for a project, under the fixed
 * id "WebServiceProcessSourceGenerator".
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.builder.IIvySourceGenerator;
import ch.veltavan.ivy.builder.IIvySourceGeneratorProvider;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.webservice.process.restricted.WebServiceProcessSourceGenerator;

public class WebServiceProcessSourceGeneratorProvider implements IIvySourceGeneratorProvider
{
  static final String ID = "WebServiceProcessSourceGenerator";

  /**
   * Each call creates a new generator bound to the project's process manager.
   */
  public IIvySourceGenerator of(Project project)
  {
    return new WebServiceProcessSourceGenerator(IProjectProcessManager.of(project));
  }

  public String id()
  {
    return ID;
  }

}
