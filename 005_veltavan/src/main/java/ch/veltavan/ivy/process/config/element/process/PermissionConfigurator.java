/*
 * Holds the parent configurator's process element for permission settings, together with the
 * parent's project model, which it copies into a public field at construction.
 */
package ch.veltavan.ivy.process.config.element.process;

import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.project.model.ProjectModel;

public class PermissionConfigurator extends AbstractElementHolder<Process> {

  public final ProjectModel project;

  public PermissionConfigurator(AbstractProxyElementConfigurator<? extends Process> parent) {
    super(parent.processElement);
    this.project = parent.project;
  }
}
