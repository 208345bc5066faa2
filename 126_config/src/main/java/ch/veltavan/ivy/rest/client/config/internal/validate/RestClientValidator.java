/*
 * Validates the REST client data model of a changed resource. The outer validator skips every
 * other resource and hands the matching model to the nested Validator. That Validator checks name
 * and UUID uniqueness across the workspace, then URI syntax, then feature classes, writing all
 * findings into one shared validation result. A name or UUID clash is reported only when one side
 * of the pair belongs to the project being validated. How the two projects are related decides
 * between an error and a warning.
 */
package ch.veltavan.ivy.rest.client.config.internal.validate;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;

import java.util.HashMap;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;

public class RestClientValidator extends AbstractIvyValidator {

  /**
   * Helper for one validation run, bound to a single client data model and the result it writes
   * to.
   */
  static class Validator {
    /**
     * current always belongs to the project under validation; conflict is the other config of the
     * clashing pair.
     */
    record ConfigPair(IRestClientConfig current, IRestClientConfig conflict) {}

    private final IRestClientsManager restManager = IRestClientsManager.instance();
    private final IvyValidationResult result;
    private final IRestClients currentClients;

    Validator(IRestClients rdm, IvyValidationResult result) {
      this.result = result;
      this.currentClients = rdm;
    }

    void validateClient() {
      validateNameAndUuid();
      validateUriFormat();
      validateFeatures();
    }

    /**
     * Walks every config in the workspace once and stores the first config seen for each
     * lower-cased name and each UUID. Each later duplicate is paired only with that stored first
     * one. Example: "Orders" in project A and "orders" in project B collide on the key "orders",
     * and when A is validated the pair is (A's config, B's config).
     */
    void validateNameAndUuid() {
      var currentProjectName = currentClients.project().name();
      var nameOfConfigs = new HashMap<String, IRestClientConfig>();
      var uuidOfConfigs = new HashMap<UUID, IRestClientConfig>();
      getAllWorkspaceClientRdms()
        .forEach(foundConfig -> {
          var foundConfigKey = foundConfig.getName().toLowerCase();
          if (nameOfConfigs.containsKey(foundConfigKey)) {
            var cachedConfig = nameOfConfigs.get(foundConfigKey);
            // The pair is skipped when neither config is in the current project, because that
            // clash belongs to another project's validation.
            resolveConflictingConfigPair(cachedConfig, foundConfig, currentProjectName).ifPresent(this::validateName);
          } else {
            nameOfConfigs.put(foundConfigKey, foundConfig);
          }

          if (uuidOfConfigs.containsKey(foundConfig.getId())) {
            var cachedConfig = uuidOfConfigs.get(foundConfig.getId());
            resolveConflictingConfigPair(cachedConfig, foundConfig, currentProjectName).ifPresent(this::validateUuid);
          } else {
            uuidOfConfigs.put(foundConfig.getId(), foundConfig);
          }
        });
    }

    private Stream<IRestClientConfig> getAllWorkspaceClientRdms() {
      try {
        return restManager.getDataModels().getModels().stream()
                .flatMap(e -> e.getRestClients().stream());
      } catch (ResourceDataModelException ex) {
        return Stream.of();
      }
    }

    /**
     * Orders the pair so the current project's config comes first; if both configs are in the
     * current project, one is taken as current.
     */
    private static Optional<ConfigPair> resolveConflictingConfigPair(IRestClientConfig one, IRestClientConfig other, String currentProjectName) {
      if (currentProjectName.equals(one.getRestClients().project().name())) {
        return Optional.of(new ConfigPair(one, other));
      }
      if (currentProjectName.equals(other.getRestClients().project().name())) {
        return Optional.of(new ConfigPair(other, one));
      }
      return Optional.empty();
    }

    /**
     * An unrelated project gives an error. A related project with the same UUID gives only a
     * warning, since the attributes are inherited. A related project with a different UUID gives
     * an error.
     */
    private void validateName(ConfigPair configPair) {
      Optional<String> relation = resolveRelation(configPair);
      var conflictProjectName = configPair.conflict.getRestClients().project().name();
      var clientName = configPair.current.getName();
      if (relation.isEmpty()) {
        result.addValidationError("The rest client Name ''{0}'' is not unique, it exists too in a not dependet Project ''{1}'' !", clientName, conflictProjectName);
      } else if (configPair.current.getId().equals(configPair.conflict.getId())) {
        result.addValidationWarning("The rest client Name ''{0}'' is not unique, it exists in a {1} Project ''{2}'', client attributes are inherited!", clientName, relation.get(), conflictProjectName);
      } else {
        result.addValidationError("The rest client Name ''{0}'' is not unique, it exists in a {1} Project ''{2}'' with a different Id!", clientName, relation.get(), conflictProjectName);
      }
    }

    /**
     * Dependent is checked before required, so a project that is in both relations is reported as
     * "dependent"; the returned word is inserted into the message.
     */
    private static Optional<String> resolveRelation(ConfigPair configPair) {
      var currentPmv = IProcessModelVersion.of(configPair.current.getRestClients().project());
      var conflictPmv = IProcessModelVersion.of(configPair.conflict.getRestClients().project());

      if (currentPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT).contains(conflictPmv)) {
        return Optional.of("dependent");
      } else if (currentPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED).contains(conflictPmv)) {
        return Optional.of("required");
      } else {
        return Optional.empty();
      }
    }

    private void validateUuid(ConfigPair configPair) {
      result.addValidationWarning("The rest client UUID ''{0}'' is not unique, it exists too in Project ''{1}'' !",
              configPair.current.getId(), configPair.conflict.getRestClients().project().name());
    }

    /**
     * A returned message is tagged with the client's name, so the warning points to the offending
     * client.
     */
    void validateUriFormat() {
      for (var client : currentClients.getRestClients()) {
        var message = UriValidator.validate(client.getUri(), result);
        if (message!= null) {
          message.setLocation(client.getName());
        }
      }
    }

    /**
     * One FeatureValidator is created per run, so a single project class loader serves every
     * client and feature.
     */
    void validateFeatures() {
      var javaProjectConfig = IJavaConfiguration.of(currentClients.project());
      var featureValidator = new FeatureValidator(javaProjectConfig);
      for (var client : currentClients.getRestClients()) {
        for (var feature : client.getFeatures()) {
          var message = featureValidator.validate(feature, result);
          if (message != null) {
            message.setLocation(client.getName());
          }
        }
      }
    }
  }

  /**
   * Resolved once from the global injector when the validator is created.
   */
  private final IRestClientsManager restManager = DiCore.getGlobalInjector().getInstance(IRestClientsManager.class);

  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception {
    // Only REST client data model resources are validated.
    if (!restManager.isDataModelResource(event.getResource())) {
      return;
    }
    IRestClients clients = restManager.getDataModelFor(event.getResource());
    new Validator(clients, result).validateClient();
  }

}
