/*
 * Checks one project's variables configuration and gathers warnings, errors and infos into a
 * result tied to that configuration's file. validate(ctx) looks up the project's variables model
 * and returns an empty result when there is none; validate(ctx, data) checks the given model
 * directly. A new Validator is made for each call, so messages never pile up across validations.
 * The Validator runs six checks in a fixed order: duplicate keys, namespace conflicts, empty
 * values, unencrypted passwords, key format, and the same key in unrelated projects. Some checks
 * also read the variables models of other projects from the context.
 */
package ch.veltavan.ivy.variables.config.impl;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.variables.config.datamodel.IProjectVariableProvider;
import ch.veltavan.ivy.variables.config.datamodel.IVariableConfig;
import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectKey;
import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectVar;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class VariableProjectValidator implements ProjectValidator<IVariableConfig> {
  public static final String KEY_PROPERTY = "key";
  public static final String VALUE_PROPERTY = "value";

  @Override
  public String id() {
    return "variable";
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx) {
    return new Validator(ctx).validate();
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, IVariableConfig data) {
    return new Validator(ctx).validate(data);
  }

  private static class Validator {
    private final ProjectValidatorContext ctx;
    private final ProjectValidatorResult.ResultBuilder result;

    private Validator(ProjectValidatorContext ctx) {
      this.ctx = ctx;
      this.result = ProjectValidatorResult.create();
    }

    private ProjectValidatorResult validate() {
      IVariableConfig variableConfig = IProjectVariableProvider.of(ctx.project()).getSingleDataModel();

      if (variableConfig == null) {
        return result.toResult();
      } else {
        return validate(variableConfig);
      }
    }

    private ProjectValidatorResult validate(IVariableConfig variableConfig) {
      // The file URI must be set before any check adds a message.
      result.file(variableConfig.resource().uri());

      duplicatedKeys(variableConfig);
      detectNamespaceConflicts(variableConfig);
      searchForEmptyValues(variableConfig);
      searchForUnencryptedValues(variableConfig);
      searchForInvalidKeys(variableConfig);
      searchForSameKeysInNotRelatedRdms(variableConfig);

      return result.toResult();
    }

    /**
     * Projects that have no variables model are dropped, so callers only get non-null configs.
     */
    private List<IVariableConfig> variableConfigsOf(Stream<ProjectModel> otherProjects) {
      return otherProjects.map(project -> IProjectVariableProvider.of(project).getSingleDataModel())
              .filter(Objects::nonNull)
              .toList();
    }

    /**
     * Keys are compared case-insensitively. The first occurrence is accepted and each later one
     * gets an error; for example, "Foo", "foo", "FOO" produce two errors, one for "foo" and one
     * for "FOO".
     */
    private void duplicatedKeys(IVariableConfig rdm) {
      var seen = new HashSet<String>();
      rdm.keys().stream()
              .filter(k -> !seen.add(k.key().toLowerCase()))
              .forEach(k -> {
                var variable = stripKeyPath(k);
                var msg = ProjectValidatorResult.Message.error(variable, KEY_PROPERTY)
                        .text("Variable '" + variable + "' is defined multiple times in variables.yaml.");

                result.add(msg);
              });
    }

    /**
     * Namespaced variables like {@code ivy.var.foo.bar} are internally flattened to {@code ivy.var.foo_bar}.
     * A variable with an underscore (e.g. {@code foo_bar} in the root namespace) produces the same flattened
     * name, causing ambiguous resolution.
     */
    private void detectNamespaceConflicts(IVariableConfig rdm) {
      // Only keys that contain an underscore can collide, so when there are none, the check ends
      // before other projects are loaded.
      var underscoreKeys = rdm.keys().stream()
              .map(this::stripKeyPath)
              .filter(k -> k.contains("_"))
              .toList();

      if (underscoreKeys.isEmpty()) {
        return;
      }

      var localKeys = normalizedKeys(rdm);

      // A null project marks a conflict inside this project, which leaves the project name out of
      // the message.
      underscoreKeys.forEach(rawKey -> checkConflict(rawKey, localKeys, null));

      for (var other : variableConfigsOf(ctx.allOtherProjects())) {
        var otherKeys = normalizedKeys(other);
        underscoreKeys.forEach(rawKey -> checkConflict(rawKey, otherKeys, other));
      }
    }

    private void checkConflict(String rawKey, Set<String> candidateKeys, IVariableConfig other) {
      // Every underscore becomes a dot, so "a_b_c" is compared against "a.b.c". Both sides are
      // lowercased, making the match case-insensitive.
      var namespaceKey = rawKey.replace('_', '.').toLowerCase();
      if (!candidateKeys.contains(namespaceKey)) {
        return;
      }

      var msg = ProjectValidatorResult.Message.warn(rawKey, KEY_PROPERTY)
              .text(buildConflictMessage(rawKey, namespaceKey, other));

      result.add(msg);
    }

    /**
     * Keys are stripped of the "Variables." prefix and lowercased, to match the form checkConflict
     * builds.
     */
    private Set<String> normalizedKeys(IVariableConfig config) {
      return config.keys().stream()
              .map(k -> stripKeyPath(k).toLowerCase())
              .collect(Collectors.toSet());
    }

    /**
     * For example, rawKey "foo_bar" with no other project gives "Variable 'foo_bar' conflicts with
     * namespaced variable 'foo.bar'. Both resolve to the same access path (ivy.var.foo_bar),
     * causing ambiguous resolution."
     */
    private static String buildConflictMessage(String rawKey, String namespaceKey, IVariableConfig other) {
      var base = "Variable '" + rawKey + "' conflicts with namespaced variable '" + namespaceKey + "'";
      var context = other != null ? " in project '" + other.project().name() + "'" : "";
      return base + context + ". Both resolve to the same access path (ivy.var."
              + rawKey + "), causing ambiguous resolution.";
    }

    /**
     * FILE-format variables are excluded, so an empty file variable is not reported.
     */
    private void searchForEmptyValues(IVariableConfig rdm) {
      rdm.variables().stream()
              .filter(ProjectVar::isEmpty)
              .filter(variable -> variable.getMeta().getType().getFormat() != ConfigValueFormat.FILE)
              .forEach(variable -> {
                var msg = ProjectValidatorResult.Message.warn(variable.getName(), VALUE_PROPERTY)
                        .text("Variable '" + variable.getName() + "' has no value. Initialize it with a default value.");

                result.add(msg);
              });
    }

    private void searchForUnencryptedValues(IVariableConfig rdm) {
      rdm.variables().stream()
              .filter(this::isUnencryptedPassword)
              .forEach(variable -> {
                var msg = ProjectValidatorResult.Message.warn(variable.getName(), VALUE_PROPERTY)
                        .text("Variable '" + variable.getName() + "' is a password but its value is not encrypted. Use \"${encrypt:<value>}\" to encrypt it.");

                result.add(msg);
              });
    }

    /**
     * The warning format is checked first, and the info format only when the key passes it, so
     * each key gets at most one message. The checks run on key.name(), while the message uses the
     * stripped key.
     */
    private void searchForInvalidKeys(IVariableConfig rdm) {
      rdm.keys().forEach(key -> {
        var message = getKeyValidationMessageWarning(key);
        var variable = stripKeyPath(key);
        var messagePrefix = "Variable '" + variable + "' contains a character that makes it unable to be accessed using \"ivy.var.<variable>\": ";
        if (message.isError()) {
          var msg = ProjectValidatorResult.Message.warn(variable, KEY_PROPERTY)
                  .text(messagePrefix + message.toString());

          result.add(msg);
        } else {
          message = getKeyValidationMessageInfo(key);
          if (message.isError()) {
            var msg2 = ProjectValidatorResult.Message.info(variable, KEY_PROPERTY)
                    .text(messagePrefix + message.toString());

            result.add(msg2);
          }
        }
      });
    }

    /**
     * Keys are matched case-insensitively on the full key, including the "Variables." prefix on
     * both sides. One warning is added for each matching key in each unrelated project.
     */
    private void searchForSameKeysInNotRelatedRdms(IVariableConfig rdm) {
      var otherNotRelatedConfigs = variableConfigsOf(ctx.allProjectsNotRelated());
      if (otherNotRelatedConfigs.isEmpty()) {
        return;
      }
      // keys that only differ in case are reported by duplicatedKeys, keep the first one here
      var mainKeys = rdm.variables().stream()
              .collect(Collectors.toMap((variable) -> variable.getKey().key().toLowerCase(), Function.identity(),
                      (first, second) -> first));

      for (var other : otherNotRelatedConfigs) {
        other.keys().forEach(otherKey -> {
                  var match = mainKeys.get(otherKey.key().toLowerCase());
                  if (match != null) {
                    var msg = ProjectValidatorResult.Message.warn(match.getName(), KEY_PROPERTY)
                            .text("Variable '" + match.getName() + "' is also present in unrelated project '" + other.project().name() + "'. It is not defined which variable is used at runtime.");

                    result.add(msg);
                  }
                }
        );
      }
    }

    /**
     * The prefix match is case-sensitive; a key without the "Variables." prefix is returned
     * unchanged.
     */
    private String stripKeyPath(ProjectKey key) {
      return Strings.CS.removeStart(key.key(), "Variables.");
    }

    /**
     * Blank passwords are not flagged, and neither are values PasswordEncrypter already
     * recognizes; only non-blank PASSWORD values in some other form count as unencrypted.
     */
    private boolean isUnencryptedPassword(ProjectVar variable) {
      if (variable.getMeta().getType().getFormat() == ConfigValueFormat.PASSWORD
              && StringUtils.isNotBlank(variable.getValue())
              && !PasswordEncrypter.isPassword(variable.getValue())) {
        return true;
      }

      return false;
    }

    private FormatCheckMessage getKeyValidationMessageWarning(ProjectKey key) {
      return CommonFormats.VARIABLE_KEY_WARNING.getValidationMessage(key.name());
    }

    private FormatCheckMessage getKeyValidationMessageInfo(ProjectKey key) {
      return CommonFormats.VARIABLE_KEY_FORMAT_INFO.getValidationMessage(key.name());
    }
  }
}
