/*
 * Lists, as ProcessBeans, the processes of every process model version in every application
 * visible to the current security context, leaving out HTML dialog processes.
 */
package ch.veltavan.ivy.web.ide.rest.process;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.security.ISecurityContext;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.stream.Stream;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("web-ide/processes")
@Tag(name = "web-ide")
@PermitAll
public class ProcessListResource {

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public List<ProcessBean> getProcesses() {
    var securityContext = ISecurityContext.current();
    var processManager = IProcessManager.instance();

    // Versions of all applications are flattened into one list; order follows the repository, then
    // each version, then each process.
    return IApplicationRepository.of(securityContext)
            .all().stream()
            .flatMap(IApplication::getProcessModelVersions)
            .flatMap(pmv -> toProcessBean(pmv, processManager))
            .toList();
  }

  /**
   * Converts one version's processes to beans, skipping those of kind HTML_DIALOG.
   */
  private static Stream<ProcessBean> toProcessBean(IProcessModelVersion pmv, IProcessManager processManager) {
    // HTML dialog processes are excluded. Assumes the manager for a version is a project
    // manager.
    return processManager.getProjectDataModelFor(pmv).getProcesses().stream()
            .filter(process -> !ProcessKind.HTML_DIALOG.equals(process.getKind()))
            .map(process -> ProcessBean.of(process, pmv));
  }
}
