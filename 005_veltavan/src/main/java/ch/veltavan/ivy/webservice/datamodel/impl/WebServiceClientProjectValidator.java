/*
 * Checks a project's web service client entries and collects errors and warnings into one result.
 * It either looks up the project's single client data model, returning an empty result when there
 * is none, or takes a model it is given; in both cases the result is tied to the model's file URI.
 * Each entry with a key is compared case-insensitively against the other entries of the same
 * project and against the keys of all unrelated projects. Each key is then passed through
 * ConfigKeySanitizer. A fresh inner Validator holds the context and result builder for one run.
 */
package ch.veltavan.ivy.webservice.datamodel.impl;

import ch.veltavan.ivy.configuration.restricted.ConfigKeySanitizer;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class WebServiceClientProjectValidator implements ProjectValidator<IWebserviceConfigs> {

  @Override
  public String id() {
    return "webserviceclient";
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx) {
    return new Validator(ctx).validate();
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, IWebserviceConfigs data) {
    return new Validator(ctx).validate(data);
  }

  /**
   * Holds the state of one validation run: the context and a result builder that every check
   * appends to. Each call of the outer validate methods therefore creates a new instance.
   */
  private static class Validator {

    private final ProjectValidatorContext ctx;
    private final ProjectValidatorResult.ResultBuilder result;

    private Validator(ProjectValidatorContext ctx) {
      this.ctx = ctx;
      this.result = ProjectValidatorResult.create();
    }

    private ProjectValidatorResult validate() {
      IWebserviceConfigs webserviceConfig = IProjectWebserviceProvider.of(ctx.project())
          .getSingleDataModel();
      // A project without a client configuration yields an empty result with no file attached.
      if (webserviceConfig == null) {
        return result.toResult();
      }
      return validate(webserviceConfig);
    }

    private ProjectValidatorResult validate(IWebserviceConfigs webserviceConfig) {
      result.file(webserviceConfig.resource().uri());
      validateKey(webserviceConfig);
      return result.toResult();
    }

    /**
     * Reads the single client data model of each given project and drops projects that have none.
     */
    private List<IWebserviceConfigs> wsConfigsOf(Stream<ProjectModel> otherProjects) {
      return otherProjects
              .map(project -> (IWebserviceConfigs)IProjectWebserviceProvider.of(project).getSingleDataModel())
              .filter(Objects::nonNull)
              .toList();
    }

    /**
     * Walks the raw entries in file order. Entries whose key is null are skipped, so they get
     * neither the uniqueness check nor the sanitization check.
     */
    void validateKey(IWebserviceConfigs wsConfig) {
      var externalKeys = buildExternalKeysMap();
      var seenKeys = new HashSet<String>();
      var reportedLocalKeys = new HashSet<String>();
      var reportedExternalKeys = new HashSet<String>();
      for (WsConfig foundConfig : wsConfig.webServiceClients()) {
        String key = foundConfig.getKey();
        if (key == null) {
          continue;
        }
        String normalizedKey = key.toLowerCase(); // case insensitive comparison
        // seenKeys.add returns false from the second occurrence on, and reportedLocalKeys limits
        // the error to one per key. For entries 'Order', 'order' and 'ORDER', a single error is
        // raised, and it names 'order'; messages always show the lower-cased key.
        if (!seenKeys.add(normalizedKey) && reportedLocalKeys.add(normalizedKey)) {
          result.add(ProjectValidatorResult.Message.error(new String[] {normalizedKey, "key"})
              .text("The web service client key '" + normalizedKey
              + "' is duplicated in the same project '" + wsConfig.project().name() + "'."));
        }
        // A key found in unrelated projects is reported only once. That report is one error for
        // each project listed under the key in the map.
        if (externalKeys.containsKey(normalizedKey) && reportedExternalKeys.add(normalizedKey)) {
          for (String conflictingProject : externalKeys.get(normalizedKey)) {
            result.add(ProjectValidatorResult.Message.error(new String[] {normalizedKey, "key"})
                .text("The web service client key '" + normalizedKey
                    + "' is not unique, it exists too in a not dependent project '" + conflictingProject + "'."));
        }
        }
        // Runs for every entry with a key, so a repeated key that needs sanitizing gets one
        // warning per entry.
        validateKeySanitization(foundConfig);
      }
    }

    /**
     * Maps each lower-cased key from every unrelated project's configuration to the distinct names
     * of the projects that define it. For example, 'Svc' in p1 and 'svc' in both p1 and p2 give
     * svc -> [p1, p2].
     */
    private Map<String, List<String>> buildExternalKeysMap() {
      final Map<String, List<String>> externalKeys = new HashMap<>();
      for (IWebserviceConfigs otherWsConfig : wsConfigsOf(ctx.allProjectsNotRelated())) {
        var otherProject = otherWsConfig.project();
        for (IWebServiceConfig config : otherWsConfig.getWebServiceConfigurations()) {
          String key = config.getKey();
          if (key == null) {
            continue;
          }
          // computeIfAbsent creates the list the first time a key is seen, so the get below never
          // returns null.
          externalKeys.computeIfAbsent(key.toLowerCase(), s -> new ArrayList<>());
          List<String> projects = externalKeys.get(key.toLowerCase());
          if (!projects.contains(otherProject.name())) {
            projects.add(otherProject.name());
          }
        }
      }
      return externalKeys;
    }

    private void validateKeySanitization(WsConfig client) {
      String clientKey = client.getKey();
      String sanitizedKey = ConfigKeySanitizer.sanitize(clientKey);
      // This is a warning, not an error: the key is kept as written. The message quotes the raw
      // key, not the lower-cased form used in the uniqueness checks.
      if (!sanitizedKey.equals(clientKey)) {
        ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.warn(new String[] {clientKey, "key"})
            .text("The web service client key '" + clientKey + "' should be sanitized to '" + sanitizedKey
                + "' to avoid potential issues. Use the name for a better readability.");
        result.add(msg);
      }
    }

  }
}
