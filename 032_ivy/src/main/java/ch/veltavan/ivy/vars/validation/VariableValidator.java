/*
 * Checks one project's variables and adds validation messages, each tagged with a line number, the
 * variable name and the YAML property concerned. The resource entry point resolves the variable
 * configuration and delegates to the second validate. That method first collects the
 * configurations of process model versions that are neither dependent on nor required by this one.
 * It then runs five checks in turn: duplicate keys, unencrypted passwords, empty values, badly
 * formed keys, and keys shared with those unrelated projects. Every message goes through
 * createValidationMessage, which picks the severity and attaches the attributes.
 */
package ch.veltavan.ivy.vars.validation;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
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
import ch.veltavan.validation.Severity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Checks the variables and their keys of a project, also against the variables of unrelated projects
 */
@SuppressWarnings({"restriction", "deprecation"})
public class VariableValidator extends AbstractIvyValidator {
  private static final Logger LOGGER = Logger.getLogger(VariableValidator.class);
  // Attribute names and values set on messages, identifying the variable, the YAML property and
  // the quick fix that applies.
  public static final String VARIABLE_ATTRIBUTE = "variable";
  public static final String PROPERTY_ATTRIBUTE = "property";
  public static final String KEY_PROPERTY = "key";
  public static final String VALUE_PROPERTY = "value";
  public static final String QUICKFIX_ATTRIBUTE = "variableQuickFix";
  public static final String QUICKFIX_ENCRYPT = "encrypt";

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor)
          throws Exception {
    IResource resource = event.getResource();
    // The monitor is given 20 units, and the overload below hands one of them to collecting the
    // unrelated configurations.
    SubMonitor progress = MonitorUtil.begin(monitor, "Validate variables " + resource, 20);
    IVariableConfig rdm = IVariableConfigManager.instance().getDataModelFor(resource);
    validate(rdm, result, progress);
  }

  public void validate(IVariableConfig rdm, IvyValidationResult result, SubMonitor progress) {
    try {
      var pmv = IProcessModelVersion.of(rdm.project());
      // The unrelated configurations are gathered before the checks because the last check
      // compares against them; the finally block calls ensureDone even when a check throws.
      var otherNotRelatedRdms = getOtherNotRelatedConfigurations(pmv, MonitorUtil.newSub(progress, 1));
      duplicatedKeys(rdm, result);
      searchForUnencryptedValues(rdm, result);
      searchForEmptyValues(rdm, result);
      searchForInvalidKeys(rdm, result);
      searchForSameKeysInNotRelatedRdms(rdm, otherNotRelatedRdms, result);
    } finally {
      MonitorUtil.ensureDone(progress);
    }
  }

  // Reports each repeat of a key after its first occurrence as an error, comparing keys
  // case-insensitively. For Variables.Url followed by Variables.url, only the second is reported,
  // shown as url.
  private void duplicatedKeys(IVariableConfig rdm, IvyValidationResult result) {
    Set<String> seen = new HashSet<>();
    rdm.keys().stream()
            .filter(k -> !seen.add(k.key().toLowerCase()))
            .forEach(k -> createValidationMessage(result, Severity.ERROR,
                    "Variable ''{0}'' is defined multiple times in variables.yaml.",
                    stripKeyPath(k), k.line(), KEY_PROPERTY));
  }

  // Warns for each variable that ProjectVar reports as empty, except file-typed variables, which
  // may stay empty without a message.
  private void searchForEmptyValues(IVariableConfig rdm, IvyValidationResult result) {
    rdm.variables().stream()
            .filter(ProjectVar::isEmpty)
            .filter(variable -> variable.getMeta().getType().getFormat() != ConfigValueFormat.FILE)
            .forEach(variable -> createValidationMessageWarning(result,
                    "Variable ''{0}'' has no value. Initialize it with a default value.",
                    variable, VALUE_PROPERTY));
  }

  // Warns for each password variable that holds a plain value, and sets the encrypt quick-fix
  // attribute on the message.
  private void searchForUnencryptedValues(IVariableConfig rdm, IvyValidationResult result) {
    rdm.variables().stream()
            .filter(this::isUnencryptedPassword)
            .forEach(variable -> {
              // In this MessageFormat pattern, the quotes around {encrypt:<value>} keep the braces
              // literal, so the text reads "${encrypt:<value>}". The doubled quotes around {0}
              // print as single quotes around the name.
              IvyValidationMessage message = createValidationMessageWarning(result,
                      "Variable ''{0}'' is a password but its value is not encrypted. "
                              + "Use \"$'{encrypt:<value>}'\" to encrypt it.",
                      variable, VALUE_PROPERTY);
              message.setAttribute(QUICKFIX_ATTRIBUTE, QUICKFIX_ENCRYPT);
            });
  }

  // Runs two format checks on each key. A warning-level failure is reported as a warning and ends
  // processing for that key; only otherwise is the info-level check tried. As a result, a key gets
  // at most one message here.
  private void searchForInvalidKeys(IVariableConfig rdm, IvyValidationResult result) {
    String messagePrefix = "Variable ''{0}'' contains a character that makes it unable to be accessed using \"ivy.var.<variable>\": ";
    rdm.keys().forEach(key -> {
      var message = getKeyValidationMessageWarning(key);
      if (message.isError()) {
        createValidationMessageWarning(result, messagePrefix + message.toString(), key, KEY_PROPERTY);
        return;
      }
      message = getKeyValidationMessageInfo(key);
      if (message.isError()) {
        createValidationMessageInfo(result, messagePrefix + message.toString(), key, KEY_PROPERTY);
      }
    });
  }

  // Warns for every key match between this project's variables and the keys of each unrelated
  // configuration, naming the other project. A key that also appears in three unrelated projects
  // gets three warnings.
  private void searchForSameKeysInNotRelatedRdms(IVariableConfig rdm,
          HashMap<IProcessModelVersion, IVariableConfig> otherNotRelatedRdms, IvyValidationResult result) {
    if (otherNotRelatedRdms.isEmpty())
      return;

    try {
      // If two of this project's variables differ only in case, toMap throws on the duplicate key;
      // the catch below logs it, and this check then adds no messages.
      Map<String, ProjectVar> mainKeys = rdm.variables().stream()
              .collect(Collectors.toMap(
                      variable -> variable.getKey().key().toLowerCase(), // case-insensitive
                      Function.identity()));

      // Loop through all other configurations to find variables with same key
      for (var other : otherNotRelatedRdms.entrySet()) {
        other.getValue().keys().forEach(otherKey -> {
          // Lookup uses the same lower-casing as the map, so myVar here matches MyVar in this
          // project.
          ProjectVar match = mainKeys.get(otherKey.key().toLowerCase()); // case-insensitive
          if (match != null) {
            createValidationMessageWarning(result,
                    "Variable ''{0}'' is also present in unrelated project ''"
                            + other.getKey().getName()
                            + "''. It is not defined which variable is used at runtime.",
                    match, KEY_PROPERTY);
          }
        });
      }
    } catch (Exception ex) {
      LOGGER.error("Could not validate variable keys in unrelated projects.", ex);
    }
  }

  private IvyValidationMessage createValidationMessageWarning(IvyValidationResult result, String message, ProjectVar variable,
          String property) {
    return createValidationMessage(result, Severity.WARNING, message, variable.getName(), variable.getKey().line(), property);
  }

  // The shown name is the key with its Variables. prefix removed, whereas the variable overload
  // above uses the variable's own name.
  private IvyValidationMessage createValidationMessageWarning(IvyValidationResult result, String message, ProjectKey key,
          String property) {
    return createValidationMessage(result, Severity.WARNING, message, stripKeyPath(key), key.line(), property);
  }

  private IvyValidationMessage createValidationMessageInfo(IvyValidationResult result, String message, ProjectKey key,
          String property) {
    return createValidationMessage(result, Severity.INFO, message, stripKeyPath(key), key.line(), property);
  }

  // Removes the prefix only when the key starts with it, case-sensitively: Variables.db.url gives
  // db.url, while variables.db.url is returned unchanged.
  private String stripKeyPath(ProjectKey key) {
    return Strings.CS.removeStart(key.key(), "Variables.");
  }

  /**
   * Build and add the message to the context
   *
   * @param context the validation result the message is added to
   * @param severity the message severity
   * @param message the localized message text with pattern for MessageFormat. It will be formatted
   *          with the variable name.
   * @param name variable name
   * @param lineNumber line number of the validation message
   * @param property the map property in the yaml file to which this message is related to. For
   *          example in the below yaml the property of the validation message for variable 'test'
   *          is 'value': <code>
   * Variables:
   *   test: 123
   * </code>
   * @return the localized message
   */
  private IvyValidationMessage createValidationMessage(IvyValidationResult context, Severity severity,
          String message, String name, int lineNumber, String property) {
    // The message is added to the result before its attributes are set on the returned object. The
    // switch covers INFO, WARNING and ERROR, mapping each to the matching add method.
    var validationMessage = switch (severity) {
    case INFO -> context.addValidationInfo(message, name);
    case WARNING -> context.addValidationWarning(message, name);
    case ERROR -> context.addValidationError(message, name);
    };
    addAttributes(validationMessage, lineNumber, name, property);
    return validationMessage;
  }

  /**
   * Add attributes on a validation message
   */
  private void addAttributes(IvyValidationMessage message,
          int lineNumber, String name, String property) {
    message.setAttribute("lineNumber", lineNumber);
    message.setAttribute(VARIABLE_ATTRIBUTE, name);
    message.setAttribute(PROPERTY_ATTRIBUTE, property);
  }

  // True only for a password-typed variable whose value is non-blank and is not recognised by
  // PasswordEncrypter as an encrypted password.
  private boolean isUnencryptedPassword(ProjectVar variable) {
    if (variable.getMeta().getType().getFormat() == ConfigValueFormat.PASSWORD &&
            StringUtils.isNotBlank(variable.getValue()) &&
            !PasswordEncrypter.isPassword(variable.getValue()))
      return true;
    return false;
  }

  // Both format checks read the key's name(), not the key() path used by the duplicate and
  // unrelated-project checks.
  private FormatCheckMessage getKeyValidationMessageWarning(ProjectKey key) {
    return CommonFormats.VARIABLE_KEY_WARNING.getValidationMessage(key.name());
  }

  private FormatCheckMessage getKeyValidationMessageInfo(ProjectKey key) {
    return CommonFormats.VARIABLE_KEY_FORMAT_INFO.getValidationMessage(key.name());
  }

  // Maps each known process model version to its variable configuration. It skips the current
  // version, the versions related to it as dependent or required, and versions without an
  // application project. Progress advances one unit per version. On ResourceDataModelException,
  // the error is logged and the entries collected so far are returned.
  private HashMap<IProcessModelVersion, IVariableConfig> getOtherNotRelatedConfigurations(IProcessModelVersion currentPMV, SubMonitor subMonitor) {
    subMonitor.setTaskName("Get all variable configurations");

    HashMap<IProcessModelVersion, IVariableConfig> allOther = new HashMap<>();

    var excludedPMVs = new HashSet<IProcessModelVersion>();
    excludedPMVs.add(currentPMV);

    try {
      excludedPMVs.addAll(currentPMV.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT));
      excludedPMVs.addAll(currentPMV.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED));

      List<IProcessModelVersion> pmvs = IApplicationConfigurationManager.instance().getProcessModelVersions();

      // Work is counted per process model version, one unit for each.
      subMonitor.setWorkRemaining(pmvs.size());
      for (IProcessModelVersion pmv : pmvs) {
        // a deployed version without an application project has no variables model to compare
        if (excludedPMVs.contains(pmv) || Project.of(pmv) == null) {
          subMonitor.worked(1);
          continue;
        }

        // Exceptions other than ResourceDataModelException thrown here are not caught and
        // propagate out of validate.
        IVariableConfig otherConfig = IProjectVariableProvider.of(pmv.project()).getVariableConfig();
        allOther.put(pmv, otherConfig);
        subMonitor.worked(1);
      }
      return allOther;
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Could not get all database configurations.", ex);
    } finally {
      subMonitor.done();
    }
    // Reached only after the catch has logged a failure, so the map may be empty or partly filled.
    return allOther;
  }

}
