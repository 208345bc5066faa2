/*
 * Validates one REST client data model resource. It checks that client IDs are unique across the
 * workspace and that client names are unique within the project and its required projects. It also
 * checks each client's URI format and each client's features. The outer class fetches the model
 * and a per-run Validator runs the checks in a fixed order. Each check adds errors to the shared
 * result and sets the client name as the error location.
 */
package ch.veltavan.ivy.rest.client.config.internal.validate;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class RestClientValidator extends AbstractIvyValidator {

  private final IRestClientsManager restManager = DiCore.getGlobalInjector().getInstance(IRestClientsManager.class);
  private final IJavaConfigurationManager javaManager = DiCore.getGlobalInjector().getInstance(IJavaConfigurationManager.class);
  
  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception {
    // Resources that are not REST client data models produce no messages.
    if (!this.restManager.isDataModelResource(event.getResource())) {
      return;
    }
    IRestClients clientsRdm = this.restManager.getDataModelFor(event.getResource(), monitor);
    
    // The checks do not depend on each other; each one only adds messages to the same result.
    Validator validator = new Validator(clientsRdm, result);
    validator.validateUuidIsUnique();
    validator.validateNameIsUnique();
    validator.validateUriFormat();
    validator.validateFeatures();
  }
  
  private class Validator {
    private final IvyValidationResult result;
    private final IRestClients clientsRdm;

    Validator(IRestClients rdm, IvyValidationResult result) {
      this.result = result;
      this.clientsRdm = rdm;
    }
    
    void validateNameIsUnique() throws ResourceDataModelException {
      Set<String> localClientNames = validateLocalClients();
      validateRequiredClients(localClientNames);
    }

    /**
     * The first occurrence of a name is recorded and every later duplicate adds one error, so
     * three clients with one name give two errors.
     */
    private Set<String> validateLocalClients() {
      var localClientNames = new HashSet<String>();
      for(IRestClientConfig client : clientsRdm.getRestClients()) {
        if (localClientNames.contains(client.getName())) {
          result.addValidationError("Rest client name ''{0}'' occurs multiple times in same project", client.getName())
            .setLocation(client.getName());
        }
        localClientNames.add(client.getName());
      }
      return localClientNames;
    }

    private void validateRequiredClients(Set<String> localClientNames) throws ResourceDataModelException {
      // Collects the models of the current project and of all projects it requires.
      Set<IRestClients> relatedModels = restManager.getProjectDataModelFor(clientsRdm.getStorage().getProject())
              .getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, new NullProgressMonitor())
              .getModels();
      // Removes the current model so that its own names are not reported as clashes with a
      // dependency.
      relatedModels.remove(clientsRdm); // don't check local client again
      // Records the related models as dependencies of this validation result.
      result.addDependencies(relatedModels);
      for (IRestClients requiredClientRdm : relatedModels) {
        // Environment models are skipped, so their client names never clash.
        if (requiredClientRdm.isEnv()) {
          continue;
        }
        for(IRestClientConfig requiredClient : requiredClientRdm.getRestClients()) {
          if (localClientNames.contains(requiredClient.getName())) {
            result.addValidationError("Rest client name ''{0}'' occurs already in dependent project ''{1}''", 
                requiredClient.getName(), requiredClientRdm.getStorage().getProject().getName())
                  .setLocation(requiredClient.getName());
          }
        }
      }
    }
    
    /**
     * Scans every model in the workspace and maps each client ID to the first project it was found
     * in. For example, if ID X is seen first in project A and then in project B, the error is
     * added while processing B and names A. Which project counts as first depends on the iteration
     * order of the returned set.
     */
    void validateUuidIsUnique() {
      var uuidToProjects = new HashMap<UUID, IProject>();
      getAllWorkspaceClientRdms()
        .forEach(clientRdm -> {
          if (clientRdm.isEnv()) {
            return;
          }
          for(IRestClientConfig client : clientRdm.getRestClients()) {
            IProject otherProject = uuidToProjects.get(client.getId());
            // The map keeps the first project, so every later duplicate is reported against that
            // same project.
            if (otherProject != null) {
              IProject currentProject = clientRdm.getStorage().getProject();
              IvyValidationMessage error = createUuidError(client, otherProject, currentProject);
              error.setLocation(client.getName());
              continue;
            }
            uuidToProjects.put(client.getId(), clientRdm.getStorage().getProject());
          }
        });
    }

    private IvyValidationMessage createUuidError(IRestClientConfig client, IProject otherProject, IProject currentProject) {
      // The message depends on whether the duplicate is in the same project or in another one.
      if (otherProject.equals(currentProject)) {
        return result.addValidationError(
                "The rest client ID ''{0}'' is not unique. It occurs multiple times in same project", client.getId(),
                otherProject.getName());
      } else {
        return result.addValidationError(
                "The rest client ID ''{0}'' is not unique. It exists also in project ''{1}''", client.getId(),
                otherProject.getName());
      }
    }

    private Set<IRestClients> getAllWorkspaceClientRdms() {
      try {
        return restManager.getDataModels(new NullProgressMonitor()).getModels();
      } catch (ResourceDataModelException ex) {
        return Set.of();
      }
    }

    void validateUriFormat() {
      for(IRestClientConfig client : clientsRdm.getRestClients()) {
        // UriValidator returns null when there is nothing to report, so only real messages get a
        // location.
        IvyValidationMessage message = UriValidator.validate(client.getUri(), result);
        if (message != null) {
          message.setLocation(client.getName());
        }
      }
    }

    void validateFeatures() {
      // A single FeatureValidator, built from the project's Java configuration, checks every
      // feature of every client.
      IJavaConfiguration javaProjectConfig = javaManager.getJavaConfiguration(clientsRdm.getStorage().getProject());
      FeatureValidator featureValidator = new FeatureValidator(javaProjectConfig);
      for(IRestClientConfig client : clientsRdm.getRestClients()) {
        for(IRestFeature feature : client.getFeatures()) {
          IvyValidationMessage message = featureValidator.validate(feature, result);
          if (message != null) {
            message.setLocation(client.getName());
          }
        }
      }
    }
  }
}
