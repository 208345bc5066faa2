/*
 * Checks the database connection keys of one project's configuration and collects errors and
 * warnings into a validation result. The keys of all projects not related to the current one are
 * first gathered into a map from lowercased key to project names. Each key of the validated
 * project is then checked three ways: duplicates within the project, clashes with unrelated
 * projects, and whether sanitizing the key would change it. Each run uses a fresh Validator, so
 * one result builder is shared by all checks of that run.
 */
package ch.veltavan.ivy.database.impl;

import ch.veltavan.ivy.configuration.restricted.ConfigKeySanitizer;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class DatabaseProjectValidator implements ProjectValidator<IDatabaseConfigurationContainer> {

  /**
   * Second argument of every Message created here, passed together with the offending key.
   */
  private static final String KEY = "key";

  @Override
  public String id() {
    return "database";
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx) {
    // A new Validator per call keeps messages from accumulating across validations.
    return new Validator(ctx).validate();
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, IDatabaseConfigurationContainer data) {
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
      // A project without a database configuration yields an empty result with no file attached.
      var dbConfig = IProjectDatabaseConfigurationManager.of(ctx.project()).getSingleDataModel();
      if (dbConfig == null) {
        return result.toResult();
      }
      return validate(dbConfig);
    }

    private ProjectValidatorResult validate(IDatabaseConfigurationContainer dbConfig) {
      // The file is set before any message is added, so every message is reported against this
      // configuration's resource.
      result.file(dbConfig.resource().uri());
      validateKey(dbConfig);
      return result.toResult();
    }

    private List<IDatabaseConfigurationContainer> dbConfigsOf(Stream<ProjectModel> otherProjects) {
      return otherProjects
              .map(p -> (IDatabaseConfigurationContainer) IProjectDatabaseConfigurationManager.of(p).getSingleDataModel())
              .filter(Objects::nonNull)
              .toList();
    }

    void validateKey(IDatabaseConfigurationContainer dbConfig) {
      // Built once per validation and then looked up for each key, not rebuilt per key.
      var externalKeys = buildExternalKeysMap();
      var seenKeys = new HashSet<String>();
      // The reported sets limit each error to one report per key; for keys "Db", "DB" and "db",
      // the second and third fail seenKeys.add, but only the second passes reportedLocalKeys.add,
      // so one duplicate error results.
      var reportedLocalKeys = new HashSet<String>();
      var reportedExternalKeys = new HashSet<String>();
      for (var foundConfig : dbConfig.getExternalDatabaseConfigurations()) {
        var key = foundConfig.getKey();
        if (key == null) {
          continue;
        }
        // Keys are compared without regard to case, using toLowerCase with the default locale, on
        // both this side and the external map.
        var normalizedKey = key.toLowerCase();

        if (!seenKeys.add(normalizedKey) && reportedLocalKeys.add(normalizedKey)) {
          result.add(Message
                  .error(normalizedKey, KEY)
                  .text("The database connection key '" + normalizedKey + "' is duplicated in the same project '" + dbConfig.project().name() + "'."));
        }
        // On the first occurrence of a clashing key, one error is added for each unrelated project
        // that defines it; later occurrences add nothing more.
        if (externalKeys.containsKey(normalizedKey) && reportedExternalKeys.add(normalizedKey)) {
          for (var conflictingProject : externalKeys.get(normalizedKey)) {
            result.add(Message
                    .error(normalizedKey, KEY)
                    .text("The database connection key '" + normalizedKey + "' is not unique, it exists too in a not dependent project '" + conflictingProject + "'."));
          }
        }

        // Runs for every non-null occurrence, so a key that is duplicated and also changed by
        // sanitizing gets one warning per occurrence.
        validateKeySanitization(foundConfig);
      }
    }

    /**
     * Maps each lowercased key to the distinct names of the unrelated projects defining it, in
     * first-seen order; null keys are skipped.
     */
    private Map<String, List<String>> buildExternalKeysMap() {
      var externalKeys = new HashMap<String, List<String>>();
      for (var otherDbConfig : dbConfigsOf(ctx.allProjectsNotRelated())) {
        var otherProject = otherDbConfig.project();
        for (var config : otherDbConfig.getExternalDatabaseConfigurations()) {
          var key = config.getKey();
          if (key == null) {
            continue;
          }
          externalKeys.computeIfAbsent(key.toLowerCase(), s -> new ArrayList<>());
          var projects = externalKeys.get(key.toLowerCase());
          // Keeps a project named only once when it defines the same key several times or with
          // different casing.
          if (!projects.contains(otherProject.name())) {
            projects.add(otherProject.name());
          }
        }
      }
      return externalKeys;
    }

    private void validateKeySanitization(IDatabaseDefaultConfiguration client) {
      var clientKey = client.getKey();
      var sanitizedKey = ConfigKeySanitizer.sanitize(clientKey);
      // The original key, not the lowercased one, is compared, so any change the sanitizer makes
      // triggers the warning.
      if (!sanitizedKey.equals(clientKey)) {
        var msg = Message
                .warn(clientKey, KEY)
                .text("The database connection key '" + clientKey + "' should be sanitized to '" + sanitizedKey + "' to avoid potential issues. Use the name for a better readability.");
        result.add(msg);
      }
    }
  }
}
