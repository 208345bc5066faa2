/*
 * Checks a project's component override definitions and records warnings and dependencies in a
 * validation result. validate runs only when the event's resource is the project's override data
 * model resource. validateOverride then checks process overrides first and HTML dialog overrides
 * second. For each override, the original component must not be defined in the overriding project
 * yet must still be found, and the replacement must be defined in it. Each replacement that
 * resolves is added as a dependency of the result.
 */
package ch.veltavan.ivy.designer.override.validate;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.override.restricted.ComponentOverride;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

public class OverrideValidator extends AbstractIvyValidator {

  /**
   * The patterns are written in MessageFormat style, where doubled single quotes print one literal
   * quote around each argument; {0} receives the component identifier and {1} the overriding
   * project's name.
   */
  private static final String MSG_OVERRIDING_EXIST_SAME_PROJECT =
          "Overridden component ''{0}'' is defined in overriding project ''{1}''";
  private static final String MSG_OVERRIDDEN_NOTEXIST =
          "Overridden component ''{0}'' does not exist or is not accessible from project ''{1}''";
  private static final String MSG_OVERRIDING_NOTEXIST =
          "Overriding component ''{0}'' does not exist in project ''{1}''";

  /**
   * Resolved once per validator instance and reused for every event it validates.
   */
  private final IOverrideManager overrideManager = IOverrideManager.instance();

  public OverrideValidator() {
    super();
  }

  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception {
    IProjectOverrideManager poManager = overrideManager.getProjectOverrideManager(event.getProject());
    // Events for any other resource of the project are ignored, so the override checks run only
    // when the override definitions resource itself is validated.
    if(!poManager.isDataModelResource(event.getResource())) {
      return;
    }
    validateOverride(poManager, result);
  }

  /**
   * Both checks add to the same result; a ResourceDataModelException from reading the definitions
   * during the process check stops the call before the dialog check runs.
   */
  public void validateOverride(IProjectOverrideManager poManager, IvyValidationResult result)
          throws ResourceDataModelException {
    validateSubProcessesExist(poManager, result);
    validateHDsExist(poManager, result);
  }

  private static void validateSubProcessesExist(IProjectOverrideManager poManager, IvyValidationResult result)
          throws ResourceDataModelException {
    List<ComponentOverride> processOverrides = getOverrideDefsFor(OverrideType.PROCESS, poManager);
    // Returning early avoids building a process manager when there are no process overrides; the
    // dialog check has no such shortcut and just loops over an empty list.
    if (processOverrides.isEmpty()) return;

    IProjectProcessManager processManager = IProjectProcessManager.of(poManager.project());
    for (ComponentOverride co : processOverrides) {
      validateOriginalCallSub(co, processManager, result);
      validateReplacementCallSub(co, processManager, result);
    }
  }

  private static void validateOriginalCallSub(ComponentOverride co, IProjectProcessManager processManager, IvyValidationResult result) {
    // A hit from getProcessByPath is reported as the original being defined in the overriding
    // project; findProcessByPath is tried only when that misses, so at most one of the two
    // warnings is added per override. For example, an original found only by findProcessByPath
    // produces no warning.
    if (processManager.getProcessByPath(co.originalIdentifier()) != null) {
      result.addValidationWarning(MSG_OVERRIDING_EXIST_SAME_PROJECT, co.originalIdentifier(), co.project().name());
    } else if (processManager.findProcessByPath(co.originalIdentifier()) == null) {
      result.addValidationWarning(MSG_OVERRIDDEN_NOTEXIST, co.originalIdentifier(), co.project().name());
    }
  }

  private static void validateReplacementCallSub(ComponentOverride co, IProjectProcessManager processManager, IvyValidationResult result) {
    IProcess process = processManager.getProcessByPath(co.replacementIdentifier());
    if (process == null) {
      result.addValidationWarning(MSG_OVERRIDING_NOTEXIST, co.replacementIdentifier(), co.project().name());
    } else {
      // The replacement process is recorded as a dependency only when it resolves.
      result.addDependency(process);
    }
  }

  private static void validateHDsExist(IProjectOverrideManager poManager, IvyValidationResult result)
          throws ResourceDataModelException {
    List<ComponentOverride> hdOverrides = getOverrideDefsFor(OverrideType.HTML_DIALOG, poManager);
    IProjectUserDialogManager dialogManager = IProjectUserDialogManager.of(poManager.project());
    for (ComponentOverride co : hdOverrides) {
      validateOriginalHD(co, dialogManager, result);
      validateReplacementHD(co, dialogManager, result);
    }
  }

  private static void validateOriginalHD(ComponentOverride co, IProjectUserDialogManager dialogManager, IvyValidationResult result)
  {
    // Same two-step check as for processes, applied to user dialogs looked up by the original
    // identifier.
    if (dialogManager.getUserDialog(co.originalIdentifier()) != null) {
      result.addValidationWarning(MSG_OVERRIDING_EXIST_SAME_PROJECT, co.originalIdentifier(), co.project().name());
    } else if (dialogManager.findUserDialog(co.originalIdentifier()) == null) {
      result.addValidationWarning(MSG_OVERRIDDEN_NOTEXIST, co.originalIdentifier(), co.project().name());
    }
  }

  private static void validateReplacementHD(ComponentOverride co, IProjectUserDialogManager dialogManager, IvyValidationResult result)
  {
    IUserDialog dialog = dialogManager.getUserDialog(co.replacementIdentifier());
    if (dialog == null) {
      result.addValidationWarning(MSG_OVERRIDING_NOTEXIST, co.replacementIdentifier(), co.project().name());
    } else {
      // For dialogs, the dependency recorded is the dialog's process rather than the dialog
      // itself.
      result.addDependency(dialog.getProcess());
    }
  }

  private static List<ComponentOverride> getOverrideDefsFor(OverrideType type, IProjectOverrideManager poManager)
          throws ResourceDataModelException {
    IOverrideDefinitions overrideDefs = poManager.getOverrideDefinitions();
    // Enum values are compared by identity; the result is a new list in definition order, empty
    // when no override has the requested type.
    List<ComponentOverride> processOverrides =
            overrideDefs.getOverrides().stream().filter(co -> type == co.type()).collect(Collectors.toList());
    return processOverrides;
  }

}
