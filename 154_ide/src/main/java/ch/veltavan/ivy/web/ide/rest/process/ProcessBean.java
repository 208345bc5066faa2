/*
 * Immutable JSON view of one process: of copies name, namespace, path, request path, group, kind
 * and type from the process, adds its full identifier within the version, and turns the resource
 * location URI into a string.
 */
package ch.veltavan.ivy.web.ide.rest.process;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;

import io.swagger.v3.oas.annotations.media.Schema;

public record ProcessBean(
        @Schema(requiredMode = REQUIRED) String name,
        @Schema(requiredMode = REQUIRED) String namespace,
        @Schema(requiredMode = REQUIRED) ProcessIdentifier processIdentifier,
        String path, // relative path within its ide project
        String requestPath, // url that may be called on business-server
        String processGroup,
        @Schema(requiredMode = REQUIRED) ProcessKind kind,
        String type,
        String uri) {

  /**
   * Calls the process getters and packs their results directly into the record;
   * getResource().getLocationURI() must be non-null for toString to succeed.
   */
  public static ProcessBean of(IProcess process, IProcessModelVersion pmv) {
    return new ProcessBean(
    process.getName(),
    process.getNamespace(),
    ProcessIdentifier.of(process, pmv),
    process.getPath(),
    process.getRequestPath(),
    process.getProcessGroup(),
    process.getKind(),
    process.getType(),
    process.getResource().getLocationURI().toString()
    );
  }
}
