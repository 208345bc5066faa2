/*
 * Copies the REST client configurations defined in a project onto an application's engine.
 * Projects below a version threshold are skipped. For each default client config, the class
 * creates the client, recreates it when redeploy is set, or keeps an existing one, logging whether
 * it matched the config. Creating a client also creates one environment client for each configured
 * environment that exists in the application. Work runs under a 200-unit task split into two
 * 100-unit sub-monitors, one for reading the project and one for updating the engine.
 */
package ch.veltavan.ivy.deployment.restricted.configuration;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.rest.IRestClient;
import ch.veltavan.ivy.application.restricted.rest.IRestClientFeature;
import ch.veltavan.ivy.application.restricted.rest.IRestClientProperty;
import ch.veltavan.ivy.application.restricted.rest.RestClientDao;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.restricted.NullDeploymentLogger;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.rest.client.config.restricted.IDefaultRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IEnvironmentRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;
import ch.veltavan.ivy.rest.client.config.restricted.IRestProperty;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RestClientDeployer
{
  /**
   * Projects whose version number is below this are reported as having no REST client
   * configuration to deploy.
   */
  private static final int PROJECT_VERSION_THAT_INTRODUCED_REST_CLIENTS = 61908;
  private static final int SUB_TASK_WORK = 100;
  private final IIvyProject project;
  private final IApplication app;
  private boolean redeploy;
  private IDeploymentLogger deploymentLogger;

  public RestClientDeployer(IIvyProject sourceProject, IApplication targetApp, boolean redeploy,
          IDeploymentLogger deploymentLogger)
  {
    this.project = sourceProject;
    this.app = targetApp;
    this.redeploy = redeploy;
    // A null logger is replaced so the rest of the class can log without null checks.
    if (deploymentLogger == null)
    {
      deploymentLogger = new NullDeploymentLogger();
    }
    this.deploymentLogger = deploymentLogger;
  }

  public void deploy(IProgressMonitor monitor) throws ResourceDataModelException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Deploy REST clients.", 200);
    monitor.subTask("");
    deploymentLogger.info("Deploying REST client configurations ...");
    try
    {
      // Stays empty for older projects, so the summary below reports zero.
      List<IDefaultRestClientConfig> clientConfigs = Collections.emptyList();
      if (project.getVersion() >= PROJECT_VERSION_THAT_INTRODUCED_REST_CLIENTS)
      {
        clientConfigs = findRestClientConfigsInProject(newSubTaskMonitor(monitor));
        synchronizeToEngine(clientConfigs, newSubTaskMonitor(monitor));
      }
      // Choice format examples: 0 gives "No REST client configuration to deploy.", 1 gives
      // "Successful deployed one REST client configuration." and 5 gives "Successful deployed 5
      // REST client configurations."; the count is of configs read, whichever branch each took.
      deploymentLogger.info(MessageFormat.format("{0,choice,0#No REST client configuration to deploy|1#Successful deployed one REST client configuration|1<Successful deployed {0,number,integer} REST client configurations}.\r\n",
              clientConfigs.size()));
    }
    finally
    {
      monitor.done();
    }
  }

  @SuppressWarnings("deprecation")
  private static IProgressMonitor newSubTaskMonitor(IProgressMonitor monitor)
  {
    return new SubProgressMonitor(monitor, SUB_TASK_WORK, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
  }

  private List<IDefaultRestClientConfig> findRestClientConfigsInProject(IProgressMonitor monitor)
          throws ResourceDataModelException
  {
    IRestClients projectRdm = project.getProjectRestClientConfigurationManager().getRestClients(monitor);
    return projectRdm.getRestClients();
  }

  private void synchronizeToEngine(List<IDefaultRestClientConfig> clientConfigs, IProgressMonitor monitor)
  {
    monitor.beginTask("Update REST clients on engine", 100);
    monitor.subTask("");
    try
    {
      RestClientDao restClients = RestClientDao.forApp(app);
      for (IDefaultRestClientConfig clientConfig : clientConfigs)
      {
        synchronizeToEngine(restClients, clientConfig);
      }
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Redeploy with an existing client deletes and recreates it; a missing client is created; an
   * existing client is kept in both other cases. When kept, a full match is logged as up to date
   * and a mismatch as a warning, leaving the project configuration unapplied.
   */
  private void synchronizeToEngine(RestClientDao restClients, IDefaultRestClientConfig clientConfig)
  {
    IRestClient restClient = restClients.findDefaultById(clientConfig.getId());
    if (redeploy && restClient != null)
    {
      restClients.delete(restClient);
      create(restClients, clientConfig);
    }
    else if (restClient == null)
    {
      create(restClients, clientConfig);
    }
    else if (isUpToDate(restClient, clientConfig))
    {
      logUpToDate(clientConfig);
    }
    else
    {
      logKeepExisting(clientConfig, restClient);
    }
  }

  /**
   * Returns null when the application has no environment with that name, or that environment has
   * no client with this id.
   */
  private IRestClient findClientForConfig(IEnvironmentRestClientConfig envConfig)
  {
    IEnvironment env = app.findEnvironment(envConfig.getEnvironment());
    if (env != null)
    {
      return RestClientDao.forApp(app).findById(envConfig.getId(), env);
    }
    return null;
  }

  private void create(RestClientDao restClients, IDefaultRestClientConfig configClient)
  {
    logCreate(configClient);
    IRestClient newDefaultClient = createDefaultClient(restClients, configClient);
    // Environment configs naming an environment the application lacks are skipped without logging.
    for (IEnvironmentRestClientConfig envConfigClient : configClient.getEnvironmentConfigurations().values())
    {
      IEnvironment env = app.findEnvironment(envConfigClient.getEnvironment());
      if (env != null)
      {
        createEnvClient(restClients, envConfigClient, newDefaultClient, env);
      }
    }
  }

  private static IRestClient createDefaultClient(RestClientDao restClients, IRestClientConfig configClient)
  {
    IRestClient restClient = restClients.createDefault(configClient.getId(), configClient.getName(),
            configClient.getDescription(), configClient.getUri());
    createFeaturesAndProperties(configClient, restClient);
    return restClient;
  }

  private static IRestClient createEnvClient(RestClientDao restClients, IRestClientConfig configClient,
          IRestClient parentDefaultClient, IEnvironment environment)
  {
    IRestClient restClient = restClients.createEnv(configClient.getUri(), parentDefaultClient, environment);
    createFeaturesAndProperties(configClient, restClient);
    return restClient;
  }

  private static void createFeaturesAndProperties(IRestClientConfig configClient, IRestClient restClient)
  {
    configClient.getProperties().forEach(property -> createProperty(restClient, property));
    configClient.getFeatures().forEach(feature -> createFeature(restClient, feature));
  }

  private static void createProperty(IRestClient restClient, IRestProperty property)
  {
    if (property.isPassword())
    {
      restClient.addPasswordProperty(property.getName(), property.getValue());
    }
    else
    {
      restClient.addProperty(property.getName(), property.getValue());
    }
  }

  private static void createFeature(IRestClient restClient, IRestFeature feature)
  {
    restClient.addFeature(feature.getClazz());
  }

  /**
   * Returns true only if the default client matches and every config for an existing environment
   * has a matching environment client there. Configs for unknown environments are ignored, while a
   * missing client in a known environment counts as out of date. Engine-side environment clients
   * not in the config are not checked.
   */
  public boolean isUpToDate(IRestClient restClient, IDefaultRestClientConfig clientConfig)
  {
    if (!isConfigUpToDate(restClient, clientConfig))
    {
      return false;
    }
    for (IEnvironmentRestClientConfig envClientConfig : clientConfig.getEnvironmentConfigurations().values())
    {
      IRestClient envClient = findClientForConfig(envClientConfig);
      if (envClient == null && app.findEnvironment(envClientConfig.getEnvironment()) == null)
      {
        continue;
      }
      if (envClient == null || !isConfigUpToDate(envClient, envClientConfig))
      {
        return false;
      }
    }
    return true;
  }

  private boolean isConfigUpToDate(IRestClient restClient, IRestClientConfig clientConfig)
  {
    // Objects.equals treats two null names, descriptions or uris as equal.
    return Objects.equals(restClient.getName(), clientConfig.getName())
            && Objects.equals(restClient.getDescription(), clientConfig.getDescription())
            && Objects.equals(restClient.getUri(), clientConfig.getUri())
            && arePropertiesUpToDate(restClient.getProperties(), clientConfig.getProperties())
            && areFeaturesUpToDate(restClient.getFeatures(), clientConfig.getFeatures());
  }

  /**
   * Lists of different sizes never match. Otherwise each config property is looked up by name, in
   * any order, and must have an equal value and the same password flag.
   */
  private boolean arePropertiesUpToDate(List<IRestClientProperty> runtimeProperties, List<IRestProperty> configProperties)
  {
    if (runtimeProperties.size() != configProperties.size())
    {
      return false;
    }
    for (IRestProperty configProperty : configProperties)
    {
      Optional<IRestClientProperty> runtimeProperty = runtimeProperties.stream().filter(prop->prop.getName().equals(configProperty.getName())).findAny();
      if (!runtimeProperty.isPresent())
      {
        return false;
      }
      if (!isUpToDate(runtimeProperty.get(), configProperty))
      {
        return false;
      }
    }
    return true;
  }

  private boolean areFeaturesUpToDate(List<IRestClientFeature> runtimeFeatures, List<IRestFeature> configFeatures)
  {
    if (runtimeFeatures.size() != configFeatures.size())
    {
      return false;
    }
    for (IRestFeature configFeature : configFeatures)
    {
      // Features are matched by class, and the follow-up check compares the class again, so
      // finding a match is what decides.
      Optional<IRestClientFeature> runtimeFeature = runtimeFeatures.stream().filter(feature1 -> Objects.equals(feature1.getClazz(), configFeature.getClazz())).findAny();
      if (!runtimeFeature.isPresent())
      {
        return false;
      }
      if (!isUpToDate(runtimeFeature.get(), configFeature))
      {
        return false;
      }
    }
    return true;
  }

  private boolean isUpToDate(IRestClientFeature runtimeFeature, IRestFeature configFeature)
  {
    return Objects.equals(runtimeFeature.getClazz(), configFeature.getClazz());
  }

  /**
   * The name is not compared here because the caller already matched on it.
   */
  private boolean isUpToDate(IRestClientProperty runtimeProperty, IRestProperty configProperty)
  {
    return (Objects.equals(runtimeProperty.getValue(), configProperty.getValue())
            && runtimeProperty.isPassword() == configProperty.isPassword());
  }

  private void logCreate(IDefaultRestClientConfig configClient)
  {
    deploymentLogger.info(MessageFormat.format("- Creating REST client configuration ''{0}'' <{1}> with uri ''{2}''.",
            configClient.getName(), configClient.getId(), configClient.getUri()));
  }

  private void logUpToDate(IDefaultRestClientConfig configClient)
  {
    deploymentLogger.info(MessageFormat.format("- REST client configuration ''{0}'' <{1}>  is up to date.",
            configClient.getName(), configClient.getId()));
  }

  /**
   * Logged as a warning, showing the uri kept on the engine next to the project's uri that was not
   * applied.
   */
  private void logKeepExisting(IDefaultRestClientConfig configClient, IRestClient restClient)
  {
    deploymentLogger.warning(MessageFormat.format(
            "- REST client configuration ''{0}'' <{1}> already exists. Keeping existing configuration ''{2}''. Ignoring ''{3}'' project configuration.",
            configClient.getName(), configClient.getId(), restClient.getUri(), configClient.getUri()));
  }
}
