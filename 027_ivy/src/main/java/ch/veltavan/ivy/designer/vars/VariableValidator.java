/*
 * Checks a project's variables.yaml during resource validation and records warnings and infos that
 * carry the line number of the offending entry. validate loads the variable config for the
 * validated resource. It then gathers the configs of every project that is neither this project
 * nor one it depends on or is required by. Four checks run in order: unencrypted password values,
 * empty values, key format, and keys that clash with unrelated projects. Progress is reported
 * through a SubMonitor that is always completed in a finally block.
 */
package ch.veltavan.ivy.designer.vars;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.vars.datamodel.IProjectVariableProvider;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;
import ch.veltavan.ivy.vars.datamodel.IVariableConfigManager;
import ch.veltavan.ivy.vars.restricted.ProjectKey;
import ch.veltavan.ivy.vars.restricted.ProjectVar;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class VariableValidator extends AbstractIvyValidator
{
  private static final Logger LOGGER = Logger.getLogger(VariableValidator.class);

  public static final String ENCRYPT_PREFIX = "${encrypt:";

  /**
   * Attribute names set on validation messages. VARIABLE_ATTRIBUTE carries the variable name.
   * QUICKFIX_ATTRIBUTE is set to QUICKFIX_ENCRYPT only on unencrypted-password warnings, so a
   * quick fix can recognise them.
   */
  public static final String VARIABLE_ATTRIBUTE = "variable";
  public static final String QUICKFIX_ATTRIBUTE = "variableQuickFix";
  public static final String QUICKFIX_ENCRYPT = "encrypt";

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception
  {
    IResource resource = event.getResource();
    // The total of 20 units is nominal; only one unit is handed on, to the cross-project lookup.
    SubMonitor progress = MonitorUtil.begin(monitor, "Validate variables "+resource, 20);
    try
    {
      IVariableConfig rdm = IVariableConfigManager.instance().getDataModelFor(resource, progress);
      var ivyProject = IvyProjectNavigationUtil.getIvyProject(event.getProject());
      HashMap<IIvyProject, IVariableConfig> otherNotRelatedRdms = getOtherNotRelatedConfigurations(ivyProject, MonitorUtil.newSub(progress, 1));

      // The order of these calls is the order in which messages are added to the result.
      searchForUnencryptedValues(rdm, result);
      searchForEmptyValues(rdm, result);
      searchForInvalidKeys(rdm, result);
      searchForSameKeysInNotRelatedRdms(rdm, otherNotRelatedRdms, result);
    }
    finally
    {
      MonitorUtil.ensureDone(progress);
    }
  }

  private void searchForEmptyValues(IVariableConfig rdm, IvyValidationResult result)
  {
    // FILE-format variables are left out, so an empty file variable never produces this warning.
    rdm.variables().stream()
            .filter(ProjectVar::isEmpty)
            .filter(m -> (m.getMeta().getType().getFormat() != ConfigValueFormat.FILE))
            .forEach(m -> createValidationMessageWarning(result,
            "Empty value found in variables.yaml: ''{0}''. Please initialize it with a default value.", m));
  }

  private void searchForUnencryptedValues(IVariableConfig rdm, IvyValidationResult result)
  {
    rdm.variables().stream()
            .filter(m -> isUnencryptedPassword(m))
            .forEach(m -> {
              IvyValidationMessage message = createValidationMessageWarning(result, "Unencrypted value found in variables.yaml: ''{0}''", m);
              // Only this check marks its warning as fixable by encryption.
              message.setAttribute(QUICKFIX_ATTRIBUTE, QUICKFIX_ENCRYPT);
            });
  }

  private void searchForInvalidKeys(IVariableConfig rdm, IvyValidationResult result)
  {
    String messagePrefix = "Not ivy.var field compliant: ";

    rdm.keys().forEach(
            key -> {
              FormatCheckMessage message = getKeyValidationMessageWarning(key);
              // The warning-level format check runs first. If it reports a problem, the info check
              // is skipped, so each key gets at most one format message.
              if (message.isError())
              {
                createValidationMessageWarning(result, messagePrefix + message.toString(), key);
                return;
              }
              message = getKeyValidationMessageInfo(key);
              if (message.isError())
              {
                createValidationMessageInfo(result, messagePrefix + message.toString(), key);
              }
            });
  }

  private void searchForSameKeysInNotRelatedRdms(IVariableConfig rdm, HashMap<IIvyProject, IVariableConfig> otherNotRelatedRdms,
          IvyValidationResult result)
  {
    // The keys are taken from this config's variables and compared with the other configs' raw
    // keys.
    List<ProjectKey> mainKeys = rdm.variables().stream()
            .map(v -> v.getKey())
            .toList();

    for (Map.Entry<IIvyProject, IVariableConfig> other : otherNotRelatedRdms.entrySet())
    {
      other.getValue().keys().forEach(
              otherKey -> mainKeys.forEach(
                      mainKey -> {
                        // The comparison ignores case, so "Mail.Host" here clashes with
                        // "mail.host" elsewhere. Each match in each unrelated project adds its own
                        // warning, so a key found in three unrelated projects yields three
                        // warnings.
                        if (mainKey.key().equalsIgnoreCase(otherKey.key()))
                        {
                          createValidationMessageWarning(result,
                                  "Variable ''{0}'' is configured differently in unrelated project ''" + other.getKey().getName()
                                  + "''. It is not defined which configuration is used at runtime.", mainKey);
                        }
                      }));
    }

  }

  /**
   * Unlike the ProjectKey overloads, this overload also stores the variable name in
   * VARIABLE_ATTRIBUTE.
   */
  private IvyValidationMessage createValidationMessageWarning(IvyValidationResult result, String message, ProjectVar variable)
  {
    IvyValidationMessage validationMessage = result.addValidationWarning(message, variable.getName());
    validationMessage.setAttribute("lineNumber", variable.getLine());
    validationMessage.setAttribute(VARIABLE_ATTRIBUTE, variable.getName());

    return validationMessage;
  }

  private IvyValidationMessage createValidationMessageWarning(IvyValidationResult result, String message, ProjectKey key)
  {
    IvyValidationMessage validationMessage = result.addValidationWarning(message, key.key());
    validationMessage.setAttribute("lineNumber", key.line());

    return validationMessage;
  }

  private IvyValidationMessage createValidationMessageInfo(IvyValidationResult result, String message, ProjectKey key)
  {
    IvyValidationMessage validationMessage = result.addValidationInfo(message, key.key());
    validationMessage.setAttribute("lineNumber", key.line());

    return validationMessage;
  }

  /**
   * A variable is flagged only when all three conditions hold. For example, a PASSWORD-format
   * variable holding "secret" that PasswordEncrypter.isPassword does not recognise is flagged.
   * Blank values and values of other formats are never flagged.
   */
  private boolean isUnencryptedPassword(ProjectVar variable)
  {
    if (variable.getMeta().getType().getFormat() == ConfigValueFormat.PASSWORD
            && StringUtils.isNotBlank(variable.getValue())
            && !PasswordEncrypter.isPassword(variable.getValue()))
    {
      return true;
    }
    return false;
  }

  private FormatCheckMessage getKeyValidationMessageWarning(ProjectKey key)
  {
    return CommonFormats.VARIABLE_KEY_WARNING.getValidationMessage(key.name());
  }

  private FormatCheckMessage getKeyValidationMessageInfo(ProjectKey key)
  {
    return CommonFormats.VARIABLE_KEY_FORMAT_INFO.getValidationMessage(key.name());
  }

  /**
   * Builds a map of each unrelated project to its variable config. Projects related through
   * dependencies in either direction are excluded, because sharing keys with them is not reported.
   */
  private HashMap<IIvyProject, IVariableConfig> getOtherNotRelatedConfigurations(IIvyProject currentIvyProject, SubMonitor subMonitor)
  {
    subMonitor.setTaskName("Get all variable configurations");

    HashMap<IIvyProject, IVariableConfig> allOther = new HashMap<>();

    HashSet<IIvyProject> excludedProjects = new HashSet<>();
    excludedProjects.add(currentIvyProject);

    try
    {
      excludedProjects.addAll(currentIvyProject.getAllDependentProjects());
      excludedProjects.addAll(currentIvyProject.getAllRequiredProjects());

      List<IIvyProject> ivyProjects = IIvyProjectManager.instance().getIvyProjects();

      // One unit of work per project, including skipped ones, so progress reaches its end after
      // the loop.
      subMonitor.setWorkRemaining(ivyProjects.size());
      for (var ivyProject : ivyProjects)
      {
        if (excludedProjects.contains(ivyProject))
        {
          subMonitor.worked(1);
          continue;
        }
        var otherConfig = IProjectVariableProvider.of(ivyProject.project()).getVariableConfig();
        allOther.put(ivyProject, otherConfig);
        subMonitor.worked(1);
      }

      return allOther;
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Could not get all database configurations.", ex);
      return allOther;
    }
    finally
    {
      // Runs on every path, so the parent monitor's single unit is always consumed.
      subMonitor.done();
    }

  }
}
