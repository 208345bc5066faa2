/*
 * Validates a project's REST client configuration and collects errors and warnings into one
 * result. Each call builds a fresh Validator that holds the context and a result builder, so no
 * state is shared between calls. The no-argument path loads the project's single config model and
 * returns an empty result when there is none. Otherwise it runs the key checks, the URI syntax
 * checks and the feature checks in turn, all adding to the same builder before it becomes the
 * result.
 */
package ch.veltavan.ivy.rest.client.config.impl;

import ch.veltavan.ivy.configuration.restricted.ConfigKeySanitizer;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.rest.client.config.JaxRsUri;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class RestClientProjectValidator implements ProjectValidator<IRestClients> {

  @Override
  public String id() {
    return "restclient";
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx) {
    return new Validator(ctx).validate();
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, IRestClients data) {
    return new Validator(ctx).validate(data);
  }

  /**
   * Per-call worker that holds the context and accumulates messages in result until toResult is
   * called.
   */
  private static class Validator {

    private final ProjectValidatorContext ctx;
    private final ProjectValidatorResult.ResultBuilder result;

    private Validator(ProjectValidatorContext ctx) {
      this.ctx = ctx;
      this.result = ProjectValidatorResult.create();
    }

    private ProjectValidatorResult validate() {
      var restClientConfig = IProjectRestClientsManager.of(ctx.project()).getSingleDataModel();
      if (restClientConfig == null) {
        return result.toResult();
      }
      return validate(restClientConfig);
    }

    private ProjectValidatorResult validate(IRestClients restClientConfig) {
      // Records the config resource's URI as the file of the result before any message is added.
      result.file(restClientConfig.resource().uri());
      validateKey(restClientConfig);
      validateUriFormat(restClientConfig);
      validateFeatures(restClientConfig);
      return result.toResult();
    }

    /**
     * Projects without a REST client model yield null, and these are dropped.
     */
    private List<IRestClients> rsConfigsOf(Stream<ProjectModel> otherProjects) {
      return otherProjects
              .map(project -> IProjectRestClientsManager.of(project).getSingleDataModel())
              .filter(Objects::nonNull)
              .toList();
    }

    /**
     * Compares keys case-insensitively by lowercasing them and skips null keys. A repeated key is
     * reported once, because seenKeys detects the repeat and reportedLocalKeys blocks further
     * errors; for example "Crm", "crm" and "CRM" give a single duplicate error. A key also used in
     * unrelated projects gives one error per such project, reported once per key. The sanitization
     * check runs for every occurrence, duplicates included.
     */
    void validateKey(IRestClients rsConfig) {
      Map<String, List<String>> externalKeys = buildExternalKeysMap();
      var seenKeys = new HashSet<String>();
      var reportedLocalKeys = new HashSet<String>();
      var reportedExternalKeys = new HashSet<String>();
      for (var foundConfig : rsConfig.getRestClients()) {
        String key = foundConfig.getKey();
        if (key == null) {
          continue;
        }
        String normalizedKey = key.toLowerCase();
        if (!seenKeys.add(normalizedKey) && reportedLocalKeys.add(normalizedKey)) {
          result.add(ProjectValidatorResult.Message
                  .error(normalizedKey, "key")
                  .text(
                          "The rest client key '" + normalizedKey + "' is duplicated in the same project '"
                                  + rsConfig.project().name() + "'."));
        }

        if (externalKeys.containsKey(normalizedKey) && reportedExternalKeys.add(normalizedKey)) {
          for (var conflictingProject : externalKeys.get(normalizedKey)) {
            result.add(ProjectValidatorResult.Message
                    .error(normalizedKey, "key")
                    .text(
                            "The rest client key '" + normalizedKey
                                    + "' is not unique, it exists too in a not dependent project '" + conflictingProject
                                    + "'."));
          }
        }

        validateKeySanitization(foundConfig);
      }
    }

    /**
     * Maps each lowercased key to the distinct names of unrelated projects that define it. For
     * example, if unrelated projects P and Q both define "Crm" and P defines it twice, the map is
     * {"crm": [P, Q]}.
     */
    private Map<String, List<String>> buildExternalKeysMap() {
      var externalKeys = new HashMap<String, List<String>>();
      for (var otherRsConfig : rsConfigsOf(ctx.allProjectsNotRelated())) {
        var otherProject = otherRsConfig.project();
        for (var config : otherRsConfig.getRestClients()) {
          var key = config.getKey();
          if (key == null) {
            continue;
          }
          externalKeys.computeIfAbsent(key.toLowerCase(), s -> new ArrayList<>());
          var projects = externalKeys.get(key.toLowerCase());
          if (!projects.contains(otherProject.name())) {
            projects.add(otherProject.name());
          }
        }
      }
      return externalKeys;
    }

    /**
     * Warns, using the key as written, whenever ConfigKeySanitizer would change it.
     */
    private void validateKeySanitization(IRestClientConfig client) {
      String clientKey = client.getKey();
      String sanitizedKey = ConfigKeySanitizer.sanitize(clientKey);
      if (!sanitizedKey.equals(clientKey)) {
        var msg = ProjectValidatorResult.Message.warn(clientKey, "key")
                .text("The rest client key '" + clientKey + "' should be sanitized to '"
                        + sanitizedKey + "' to avoid potential issues. Use the name for a better readability.");
        result.add(msg);
      }
    }

    /**
     * Null or blank URIs are skipped. The URI goes through JaxRsUri.fillTemplates('a') before
     * java.net.URI parses it. Only a URISyntaxException produces a warning, and the warning
     * reports the index taken from the exception.
     */
    void validateUriFormat(IRestClients rsConfig) {
      for (var client : rsConfig.getRestClients()) {
        var uri = client.getUri();
        if (uri == null || uri.isBlank()) {
          continue;
        }
        try {
          validateUri(new JaxRsUri(uri).fillTemplates('a'));
        } catch (URISyntaxException ex) {
          var msg = ProjectValidatorResult.Message.warn(client.getKey(), "uri")
                  .text("The rest client URI '" + uri + "' is invalid. Syntax error at position '" + ex.getIndex() + "'");
          result.add(msg);
        }
      }
    }

    /**
     * The returned URI is not used; the parse is done only for its possible exception.
     */
    private static URI validateUri(String uri) throws URISyntaxException {
      return new URI(uri);
    }

    /**
     * Uses one FeatureValidator for all clients. Each rejected feature becomes a warning tagged
     * with the client key, "features" and the feature class name.
     */
    void validateFeatures(IRestClients rsConfig) {
      var featureValidator = new FeatureValidator(ctx.javaIndex());
      for (var client : rsConfig.getRestClients()) {
        for (var feature : client.getFeatures()) {
          featureValidator.validate(feature)
                  .ifPresent(m -> result.add(ProjectValidatorResult.Message
                          .warn(client.getKey(), "features", feature.getClazz())
                          .text(m)));
        }
      }
    }

  }
}
