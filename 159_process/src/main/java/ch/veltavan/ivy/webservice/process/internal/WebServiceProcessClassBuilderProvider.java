/*
 * Supplies the Eclipse builder that generates Java sources for a project's web service processes,
 * registered under a fixed builder id.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.builder.IIvyBuilder;
import ch.veltavan.ivy.builder.IIvyBuilderProvider;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.ivy.webservice.process.restricted.WebServiceProcessClassBuilder;

import org.eclipse.core.resources.IProject;

/**
 *
 * Java Class builder for web service processes.
 *
 */
public class WebServiceProcessClassBuilderProvider implements IIvyBuilderProvider
{

  @Override
  public String getId()
  {
    return "ch.veltavan.ivy.designer.process.ui.ivyWebServiceProcessClassBuilder";
  }

  @Override
  public IIvyBuilder getIvyBuilder(IProject project)
  {
    // Each call creates a new builder bound to the process manager of the given project, so each
    // project gets its own builder instance.
    return new WebServiceProcessClassBuilder(ProcessNavigationUtil.getProjectProcessManager(project));
  }

}
