/*
 * Maps an execution-model process element back to its process resource data model. It resolves the
 * process model version from the top-level process's execution model id, then looks the process up
 * by its fully qualified name among the project's processes. If that fails it looks it up as a
 * user dialog's process. Managers come from the global injector on each call, and no state is kept
 * between calls. Resource data model errors are logged and treated as not found.
 */
package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class ExecutionModelToProcessApiService {

  private static final Logger LOGGER = Logger.getPackageLogger(ExecutionModelToProcessApiService.class);

  /**
   * Returns the Process resource data model for a given {@link IProcessElement}
   * @param processElement
   * @return IProcess resource data model, null if not found
   */
  public IProcess getProcessResourceDataModelFor(IProcessElement processElement) {
    // Without a process model version neither lookup can run, so the result is null.
    var processModelVersion = getProcessModelVersionFor(processElement);
    // Optional.or runs the dialog lookup only when the regular process lookup came back empty.
    var process = processModelVersion.flatMap(pmv -> findProcess(processElement, pmv).or(
        () -> findDialogProcess(processElement, pmv)));
    
    return process.orElse(null);
  }

  private Optional<IProcess> findProcess(IProcessElement processElement, IProcessModelVersion processModelVersion) {
    try {
      Optional<IProjectProcessManager> projectProcessManager = getProjectProcessManagerFor(processModelVersion);
      // An absent project process manager leaves the Optional empty, which falls through to the
      // dialog lookup.
      return projectProcessManager.map(pm -> pm.findProcessByPath(processElement.getTopLevelProcess().getFullQualifiedName()));
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Error searching for process", ex);
    }
    return Optional.empty();
  }

  private Optional<IProcess> findDialogProcess(IProcessElement processElement, IProcessModelVersion processModelVersion) {
    try {
      var dialogPath = processElement.getTopLevelProcess().getFullQualifiedName();
      // The dialog id is the path before the last '/', e.g. "a/b/MyDialog/MyProcess" gives
      // "a/b/MyDialog"; with no '/', StringUtils returns the whole path.
      var dialogId = StringUtils.substringBeforeLast(dialogPath, "/");
      var userDialogModel =
          DiCore.getGlobalInjector().getInstance(IUserDialogManager.class)
              .getProjectDataModelFor(processModelVersion);
      // A dialog without a process gives an empty Optional.
      return Optional.ofNullable(userDialogModel.findUserDialog(dialogId).getProcess());      
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Error searching for user dialog process", ex);
    }
    return Optional.empty();

  }

  private Optional<IProjectProcessManager> getProjectProcessManagerFor(IProcessModelVersion processModelVersion) throws ResourceDataModelException {
    IProcessManager processManager = DiCore.getGlobalInjector().getInstance(IProcessManager.class);
    // A null project data model becomes an empty Optional.
    return Optional.ofNullable(processManager.getProjectDataModelFor(processModelVersion));
  }

  private Optional<IProcessModelVersion> getProcessModelVersionFor(IProcessElement processElement) {
    IApplicationConfigurationManager appConfigManager = DiCore.getGlobalInjector().getInstance(IApplicationConfigurationManager.class);
    // The model version id is the id of the execution model that owns the top-level process.
    var pmvId = processElement.getTopLevelProcess().getExecutionModel().getId();
    return Optional.ofNullable(appConfigManager.getProcessModelVersion(pmvId));
  }
}
