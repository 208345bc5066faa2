/*
 * Copies a project's web service configurations into an application: for each one a default web
 * service, its port types, their ordered endpoints and its per-environment configurations. deploy
 * loads the configurations through a sub-monitor and passes each to deployWebServiceConfig. That
 * method deletes the service first when redeploy is set, creates it only if the application has
 * none with the same id, then adds missing port types, endpoints and environment configurations.
 * Existing items are looked up first and left as they are; only missing ones are created, so a
 * repeated deploy without redeploy adds only what is absent. Progress goes to the monitor,
 * outcomes to the deployment logger.
 */
package ch.veltavan.ivy.deployment.restricted.configuration;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IDefaultWebService;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.application.restricted.IWebServiceEndpoint;
import ch.veltavan.ivy.application.restricted.IWebServicePortType;
import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.restricted.NullDeploymentLogger;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceAuthentication;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceEnvironmentConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.SupportedWebServiceGenerationImplementations;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceEndPoint;
import ch.veltavan.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class WebServiceCallDeployer
{
  private static final Logger LOGGER = Logger.getLogger(WebServiceCallDeployer.class);
  
  private IIvyProject project;
  private IApplication application;
  
  public WebServiceCallDeployer(IApplication app, IIvyProject project)
  {
    application = app;
    this.project = project;
  }
  
  public void deploy(IProgressMonitor monitor, boolean redeploy, IDeploymentLogger deploymentLogger) throws PersistencyException, ResourceDataModelException
  {
    // 10 units in all; 9 go to loading the configurations, and done in the finally block closes
    // the monitor whether or not deployment throws.
    monitor = MonitorUtil.begin(monitor, "Deploy web services.", 10);
    try
    {
      // A null logger is replaced by a NullDeploymentLogger so the logging calls below never run
      // on null.
      if(deploymentLogger == null)
      {
        deploymentLogger = new NullDeploymentLogger();
      }
      deploymentLogger.info("Deploying web service configurations ...");
      
      Set<IWebServiceConfiguration> webServiceConfigurations = project.getWebServiceConfigurations(MonitorUtil.newSub(monitor, 9));
      for (IWebServiceConfiguration wsConfig : webServiceConfigurations)
      {
        deployWebServiceConfig(redeploy, wsConfig, deploymentLogger);
      }
      // The choice pattern picks by count: 0 gives "No web service configurations to deploy.", 1
      // gives "Successful deployed one web service configuration." and 3 gives "Successful
      // deployed 3 web service configurations."; each ends with CR LF.
      deploymentLogger.info(MessageFormat.format(
              "{0,choice,0#No web service configurations to deploy"
           + "|1#Successful deployed one web service configuration" 
           + "|1<Successful deployed {0,number,integer} web service configurations}.\r\n",
            webServiceConfigurations.size()));
    }
    finally
    {
      monitor.done();
    }
  }

  private void deployWebServiceConfig(boolean redeploy, IWebServiceConfiguration webServiceConfiguration, IDeploymentLogger deploymentLogger)
  {
    String id = webServiceConfiguration.getWebServiceInfo().getId();
    // The id from the web service info keys the delete, the lookup and any create; with redeploy
    // the delete runs first, so the lookup sees the application after deletion.
    if (redeploy)
    {
      application.deleteWebService(id);
    }
    IDefaultWebService defaultWs = application.findDefaultWebService(id);

    if (defaultWs == null)
    {
      defaultWs = createDefaultWebservice(webServiceConfiguration);
      deploymentLogger.info(MessageFormat.format(
              "- Creating web service configuration ''{0}'' ({1}).",
              webServiceConfiguration.getName(), id));
    }
    else
    {
      deploymentLogger.warning(MessageFormat.format(
              "- Web service configuration ''{0}'' ({1}) already exists. "
         + "Keeping already existing configuration. Ignoring project configuration.",
              webServiceConfiguration.getName(), id));
    }
    // Runs for new and existing services alike, so an existing service still receives any port
    // types, endpoints and environment configurations it lacks.
    createPortTypes(webServiceConfiguration, defaultWs);
    deployWebServiceEnvironmentConfigurations(webServiceConfiguration, defaultWs, deploymentLogger);
  }

  private void createPortTypes(IWebServiceConfiguration webServiceConfiguration, IDefaultWebService defaultWs)
  {
    // Port types are matched by name; a found one is reused, so endpoints are only added at call
    // positions it does not yet use.
    for (IWebServicePort portType : webServiceConfiguration.getPorts())
    {
      IWebServicePortType newPortType = defaultWs.findPortType(portType.getName());
      if (newPortType == null)
      {
        newPortType = defaultWs.createPortType(portType.getName());
      }
      createEndpoints(defaultWs, newPortType, portType);
    }
  }

  private IDefaultWebService createDefaultWebservice(IWebServiceConfiguration webServiceConfiguration)
  {
    WebServiceAuthentication authentication = getAuthentication(webServiceConfiguration.getAuthentication());
    IWebServiceInfo webServiceInfo = webServiceConfiguration.getWebServiceInfo();
    IDefaultWebService defaultWs;
    // Without WSDL generation info, the service is created with transport session off, session
    // mode 0 and the AXIS_2_0 generation implementation; otherwise these three come from the
    // configuration's session handling and generation info.
    if(webServiceConfiguration.getWsdlGeneratedInfo() == null)
    {
      defaultWs = application.createWebService(webServiceInfo.getId(), webServiceConfiguration.getName(),
              webServiceInfo.getDescription(), "", webServiceInfo.getWsdlUrl(), false, 0,
              SupportedWebServiceGenerationImplementations.AXIS_2_0.value(), "", 1, authentication);
    }
    else
    {
      defaultWs = application.createWebService(webServiceInfo.getId(), webServiceConfiguration.getName(),
              webServiceInfo.getDescription(), "", webServiceInfo.getWsdlUrl(), webServiceConfiguration
                      .getSessionHandling().isTransportSession(), webServiceConfiguration.getSessionHandling()
                      .getMode(), webServiceConfiguration.getWsdlGeneratedInfo()
                      .getWsClassGenerationImplementationUsed().value(), "", 1, authentication);
    }
    return defaultWs;
  }

  private WebServiceAuthentication getAuthentication(IWebServiceAuthentication authenticationConfig)
  {
    // When authentication is not in use, an authentication built from three empty strings is
    // returned rather than null; the config itself must not be null.
    if (authenticationConfig.isUse())
    {
      return new WebServiceAuthentication(authenticationConfig.getType().value(), authenticationConfig
              .getUserName(), authenticationConfig.getPassword(), authenticationConfig.getHost(),
              authenticationConfig.getDomain());
    }
    return new WebServiceAuthentication("", "", "");
  }

  private void createEndpoints(IWebService webservice, IWebServicePortType portType,
          IWebServicePort portTypeConfiguration)
  {
    // The default endpoint takes call position 0 and its address is used as given; fallback i
    // takes position i + 1 and has its port merged in, so two fallbacks land at positions 1 and 2.
    createEndpointIfNotExisting(webservice, portType, 0, portTypeConfiguration.getDefaultEndpoint());
    
    for (int i = 0; i < portTypeConfiguration.getFallbackEndpoints().size(); i++)
    {
      WebServiceEndPoint fallbackEndpoint = portTypeConfiguration.getFallbackEndpoints().get(i);
      String endpointAddressWithPort = getEndpointAddressWithPort(fallbackEndpoint.getWsEndPointURL(), fallbackEndpoint.getWsEndPointPort());
      createEndpointIfNotExisting(webservice, portType, i + 1, endpointAddressWithPort);
    }
  }
  
  private void createEndpointIfNotExisting(IWebService webservice, IWebServicePortType portType, int callPosition, String endPointAddress)
  {
    // An endpoint already at this position is kept, even if its address differs from
    // endPointAddress.
    IWebServiceEndpoint existingEndpoint = findEndport(webservice, portType, callPosition);
    if(existingEndpoint == null)
    {
      webservice.createEndpoint(portType, callPosition, endPointAddress);
    }
  }
  
  private IWebServiceEndpoint findEndport(IWebService webservice, IWebServicePortType portType, int callPosition)
  {
    // Endpoints are matched on call order position alone and the first match wins; null means no
    // endpoint of this port type uses the position.
    List<IWebServiceEndpoint> existingEndpoints = webservice.getWebServiceEndpoints(portType.getPortType());
    for (IWebServiceEndpoint webServiceEndpoint : existingEndpoints)
    {
      if (webServiceEndpoint.getCallOrderPosition() == callPosition)
      {
        return webServiceEndpoint;
      }
    }
    return null;
  }

  private String getEndpointAddressWithPort(String endpointAddress, int port)
  {
    String result = endpointAddress;

    try
    {
      URL endPointURL = new URL(endpointAddress);
      if ((endPointURL.getPort() == -1 && endPointURL.getProtocol().equalsIgnoreCase("http"))
              || (port != 0))
      {
        // getFile keeps path and query; port 0 only reaches here in the http case, where it
        // becomes 80.
        endPointURL = new URL(endPointURL.getProtocol(), endPointURL.getHost(), (port == 0) ? 80 : port, endPointURL.getFile());

        result = endPointURL.toString();
      }
    }
    catch (MalformedURLException e)
    {
      // A malformed address is returned unchanged after its stack trace is printed.
      e.printStackTrace();
    }

    return result;
  }

  private void deployWebServiceEnvironmentConfigurations(
          IWebServiceConfiguration webSerivceConfiguration, IDefaultWebService defaultWs, IDeploymentLogger deploymentLogger)
  {
    for (IWebServiceEnvironmentConfiguration envConfig : webSerivceConfiguration.getEnvironments())
    {
      // Environments are looked up by name in the application; one not defined there is skipped
      // with a warning to both the class logger and the deployment logger.
      boolean environmentExists = application.findEnvironment(envConfig.getName()) != null;
      if (environmentExists)
      {
        deployWsConfigForExistingEnvironment(defaultWs, envConfig, deploymentLogger);
      }
      else
      {
        LOGGER.warn("Could not deploy webservice config ''{0}'' for environment ''{1}'', because environment ''{1}'' does not exist.", defaultWs.getName(), envConfig.getName());
        deploymentLogger.warning(MessageFormat.format(
                "- Could not deploy web service configuration "
           +    "''{0}'' for environment ''{1}'', because environment ''{1}'' "
           +     "does not exist.", defaultWs.getName(), envConfig.getName()));
      }
    }
  }

  private void deployWsConfigForExistingEnvironment(IDefaultWebService defaultWs,
          IWebServiceEnvironmentConfiguration envConfig,
          IDeploymentLogger deploymentLogger)
  {
    // An environment configuration already present on the service is left untouched, including its
    // authentication and endpoints.
    boolean environmentConfigNotDefined = defaultWs.findEnvironmentConfiguration(envConfig.getName()) == null;
    if (environmentConfigNotDefined)
    {
      WebServiceAuthentication authentication = getAuthentication(envConfig.getAuthentication());
      // The new environment configuration takes its authentication from the environment entry, not
      // from the service.
      IWebService envWs = defaultWs.createEnvironmentConfiguration(envConfig.getName(), authentication);
      // Every port type of the service, including ones that existed before this deployment, gets
      // endpoints from a same-named port in the environment configuration. Port types without
      // such a port are skipped.
      for(IWebServicePortType portType : defaultWs.getPortTypes())
      {
        IWebServicePort portConfig = findPortConfig(envConfig, portType);
        if (portConfig != null)
        {
          createEndpoints(envWs, portType, portConfig);
        }
      }
      deploymentLogger.warning(MessageFormat.format(
              "- Create web service configuration ''{0}'' ({1}) for environment ''{2}''.",
              defaultWs.getName(), defaultWs.getGenerationIdentifier(), envConfig.getName()));
    }
    else
    {
      deploymentLogger.warning(MessageFormat.format(
              "- Web service configuration ''{0}'' ({1}) for environment ''{2}'' already exists. "
         +    "Keeping already existing configuration. Ingoring project configuration.",
              defaultWs.getName(), defaultWs.getGenerationIdentifier(), envConfig.getName()));
    }
  }

  private IWebServicePort findPortConfig(IWebServiceEnvironmentConfiguration envConfig, IWebServicePortType portType)
  {
    // Compares port names with the port type's getPortType value and returns the first match, or
    // null when the environment defines no such port.
    return envConfig.getPorts().stream().filter(it -> it.getName().equals(portType.getPortType())).findFirst().orElse(null);
  }
}
