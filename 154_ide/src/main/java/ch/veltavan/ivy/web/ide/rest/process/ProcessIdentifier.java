/*
 * Pairs the owning project's identifier, derived from the process model version, with the
 * process's own identifier, so the process can be located again later.
 */
package ch.veltavan.ivy.web.ide.rest.process;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Full identifier of a process.
 */
public record ProcessIdentifier(
        @Schema(requiredMode = REQUIRED) ProjectIdentifier project,
        @Schema(requiredMode = REQUIRED) String pid) {

  /**
   * The pid is the process's getIdentifier value.
   */
  public static ProcessIdentifier of(IProcess process, IProcessModelVersion pmv) {
    return new ProcessIdentifier(ProjectIdentifier.of(pmv), process.getIdentifier());
  }
}
