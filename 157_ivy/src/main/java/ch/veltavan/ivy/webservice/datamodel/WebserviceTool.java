package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.api.API;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.EnvironmentConfiguration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.ObjectFactory;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigurationNode;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceVersion;
import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Static helpers over the generated web service config tree. The setters parse a Properties
 * string, change it and write it back; being static synchronized, they share the class lock, so
 * these read-modify-write steps do not interleave with each other.
 */
public class WebserviceTool
{
  /**
   * Get the parent of a node of the web service configuration tree of configurations.
   * 
   * @param wsConfigurationTree
   * @param node
   * @return The parent. if any
   */
  public static WebServiceConfigurationNode getParentNode(WebServiceConfigurationNode wsConfigurationTree,
      WebServiceConfig node)
  {
    // Searches depth first: the direct config children of each folder are checked before its
    // subfolders, and the first match wins.
    if (node == null)
    {
      return null;
    }
    if (wsConfigurationTree == null)
    {
      return null;
    }

    List<WebServiceConfig> configChildren = wsConfigurationTree.getWebServiceConfigChildren();
    WebServiceConfig currConfig;
    for (Iterator<WebServiceConfig> iterator = configChildren.iterator(); iterator.hasNext();)
    {
      currConfig = iterator.next();
      // Compares by identity, so an equal but distinct config object is not found.
      if (node == currConfig)
      {
        return wsConfigurationTree;
      }
    }
    // didn't find it?
    // look in the folders
    List<WebServiceConfigurationNode> nodeChildren = wsConfigurationTree.getWebServiceConfigurationFolderChildren();
    WebServiceConfigurationNode candidateNode;
    WebServiceConfigurationNode currFolder;
    for (Iterator<WebServiceConfigurationNode> i = nodeChildren.iterator(); i.hasNext();)
    {
      currFolder = i.next();
      candidateNode = getParentNode(currFolder, node);
      if (candidateNode != null)
      {
        return candidateNode;
      }
    }
    return null;
  }

  /**
   * Get the parent of a node of the web service configuration tree of configurations.
   * 
   * @param wsConfigurationTree The tree
   * @param node The child node
   * @return The parent. if any
   */
  public static WebServiceConfigurationNode getParentNode(WebServiceConfigurationNode wsConfigurationTree,
      WebServiceConfigurationNode node)
  {
    if (node == null)
    {
      return null;
    }
    if (wsConfigurationTree == null)
    {
      return null;
    }
    // The root itself has no parent inside the tree, so this returns null.
    if (wsConfigurationTree == node)
    {
      return null;
    }

    List<WebServiceConfigurationNode> nodeChildren = wsConfigurationTree.getWebServiceConfigurationFolderChildren();
    WebServiceConfigurationNode currNodeChild;
    for (Iterator<WebServiceConfigurationNode> iterator = nodeChildren.iterator(); iterator.hasNext();)
    {
      currNodeChild = iterator.next();
      // Identity comparison, as in the config overload.
      if (currNodeChild == node)
      {
        return wsConfigurationTree;
      }
    }

    for (Iterator<WebServiceConfigurationNode> iterator = nodeChildren.iterator(); iterator.hasNext();)
    {
      WebServiceConfigurationNode currChild = iterator.next();
      WebServiceConfigurationNode candidateTree = getParentNode(currChild, node);
      if (candidateTree != null)
      {
        return candidateTree;
      }
    }
    return null;
  }

  /**
   * Returns the first Web service version of the configuration. An empty version is added first if the
   * configuration has none.
   * 
   * @param wsConfiguration
   * @return The default version
   */
  public static WebServiceVersion getDefaultWebserviceVersion(WebServiceConfig wsConfiguration)
  {
    assert wsConfiguration != null : "Reading data from a missing web service configuration! /getDefaultWebserviceVersion/";

    WebServiceVersion wsVersionRet = null;

    List<WebServiceVersion> wsVersions = wsConfiguration.getWebServiceVersions();
    // Adds the new version to the list returned by getWebServiceVersions, so this getter can
    // change the configuration.
    if (wsVersions.size() == 0)
    {
      /*
       * fallback for configurations without any version
       */
      wsVersionRet = new WebServiceVersion();
      wsVersions.add(wsVersionRet);
    }
    assert wsVersions.size() > 0 : "There is no default Web service version in this WS configuration!";
    // When the list was empty, index 0 is the version just added; otherwise the first existing
    // one.
    wsVersionRet = wsVersions.get(0);
    return wsVersionRet;
  }

  /**
   * Get the version for a web service in the selected environment. Falls back to the default version, if there is no
   * environment-based one
   * 
   * @param wsConfiguration
   * @param environment
   * @return The version of the environment or the default version
   */
  public static WebServiceVersion getEnvironmentWebserviceVersion(WebServiceConfig wsConfiguration,
      String environment)
  {
    // Null and empty environment names both select the default version.
    if ((environment == null) || (environment.equals("")))
    {
      /*
       * There is no environment, so use default version
       */
      return getDefaultWebserviceVersion(wsConfiguration);
    }

    // get all environments
    Iterator<EnvironmentConfiguration> iterator = wsConfiguration.getEnvironmentConfigurations()
            .iterator();
    while (iterator.hasNext())
    {
      EnvironmentConfiguration config = iterator.next();
      // The first configuration whose environment name matches is used; an unknown name falls back
      // to the default version.
      if (environment.equals(config.getEnvironment()))
      {
        // A matching environment without its own version falls back to the default version.
        if (config.getWebServiceVersion() == null)
        {
          return getDefaultWebserviceVersion(wsConfiguration);
        }
        return config.getWebServiceVersion();
      }
    }
    return getDefaultWebserviceVersion(wsConfiguration);
  }

  /**
   * Adds a default Web service version to the supplied web service configuration when that configuration has no default version.
   * 
   * @param wsConfiguration
   */
  public static void addDefaultWebserviceVersionIfDoesNotExist(WebServiceConfig wsConfiguration)
  {
    assert wsConfiguration != null : "Web service configuration should not be null!";

    WebServiceVersion wsVersionRet = null;

    List<WebServiceVersion> wsVersions = wsConfiguration.getWebServiceVersions();
    if (wsVersions.size() > 0)
    {
      // ok, it already exists!
      return;
    }

    // Unlike getDefaultWebserviceVersion, this builds the version through ObjectFactory and
    // returns nothing.
    wsVersionRet = new ObjectFactory().createWebServiceVersion();
    wsVersions.add(wsVersionRet);
  }

  /**
   * Get all configurations in this folder and below (including groups)
   * 
   * @param rootWebServiceConfigFolder {@link WebServiceConfigurationNode} root of the whole tree
   * @return {@link Set} of {@link WebServiceConfig}
   */
  public static Set<WebServiceConfig> getWebserviceConfigurations(WebServiceConfigurationNode rootWebServiceConfigFolder)
  {
    // A set, so a config reachable through two folders is counted once and no order is kept.
    Set<WebServiceConfig> collectedConfigs = new HashSet<WebServiceConfig>();
    // With assertions disabled a null folder fails at the next call with a NullPointerException
    // instead.
    assert rootWebServiceConfigFolder != null : "Web service configuration folder is expected! (not a null)";

    // add own configuration childs
    collectedConfigs.addAll(rootWebServiceConfigFolder.getWebServiceConfigChildren());

    // iterate over children
    Collection<WebServiceConfigurationNode> childFolders = rootWebServiceConfigFolder.getWebServiceConfigurationFolderChildren();
    for (WebServiceConfigurationNode childFolder : childFolders)
    {
      collectedConfigs.addAll(getWebserviceConfigurations(childFolder));
    }

    return collectedConfigs;
  }

  /**
   * Returns the webservice engine dependent operations that belong to a port type as a string array
   * 
   * @param wsConfigGenerationInfo
   * @param portName
   * @return Array with token string
   */
  public static synchronized String[] getAxisOperationsForPort(WebServiceConfigGeneration wsConfigGenerationInfo,
      String portName)
  {
    // Missing generation info yields an empty array rather than null, so callers can iterate
    // directly.
    if (wsConfigGenerationInfo == null)
    {
      return new String[0];
    }

    // get the property
    Properties operationsToPort = PropertiesUtil.createProperties(wsConfigGenerationInfo.getAxisOperationsToPort());
    // get the operations to the port type
    String operationsString = operationsToPort.getProperty(portName);

    // extract the sequence to a string array
    if (operationsString != null)
    {
      // The stored value is one literal sequence per port name, in the form written by
      // setAxisOperationsForPort.
      return StringUtil.literalSequence2StringArray(operationsString);
    }
    else
    {
      return new String[0];
    }
  }

  /**
   * Sets the axis operations belonging to the port type. All previously available operations of the port are discarded. in the config generation
   * info
   * 
   * @param wsConfigGenerationInfo
   * @param portName
   * @param operations
   */
  public static synchronized void setAxisOperationsForPort(WebServiceConfigGeneration wsConfigGenerationInfo,
      String portName, String[] operations)
  {
    // A null stored string is treated as an empty table before parsing.
    String serializedOpsProperty = wsConfigGenerationInfo.getAxisOperationsToPort();
    if (serializedOpsProperty == null)
    {
      serializedOpsProperty = "";
    }
    Properties ops = PropertiesUtil.createProperties(serializedOpsProperty);
    String opsArray = StringUtil.stringArray2LiteralSequence(operations);
    // Replaces the port's whole list; entries of other ports in the table are kept.
    ops.put(portName, opsArray);

    serializedOpsProperty = PropertiesUtil.toString(ops, true);
    wsConfigGenerationInfo.setAxisOperationsToPort(serializedOpsProperty);
  }

  public static synchronized void setAxisJavaParametersForOperation(WebServiceConfigGeneration wsConfigGenInfo,
      String portName, String operationName, ParameterAssignment[] params)
  {
    String serializedOpsProperty = wsConfigGenInfo.getAxisParameterProperties();
    if (serializedOpsProperty == null)
    {
      serializedOpsProperty = "";
    }
    Properties ops = PropertiesUtil.createProperties(serializedOpsProperty);
    String[] paramStr = new String[params.length];
    for (int i = 0; i < paramStr.length; i++)
    {
      // Each entry is stored through toString and read back with
      // ParameterAssignment.buildFromString.
      paramStr[i] = params[i].toString();
    }
    String paramArray = StringUtil.stringArray2LiteralSequence(paramStr);
    // The key is port and operation name joined with no separator, e.g. port "P" and operation
    // "op" give "Pop"; the getters build the same key.
    ops.put((portName + operationName), paramArray);
    serializedOpsProperty = PropertiesUtil.toString(ops, true);
    wsConfigGenInfo.setAxisParameterProperties(serializedOpsProperty);
  }

  public static synchronized void setAxisJavaReturnTypeForOperation(
          WebServiceConfigGeneration wsConfigGenInfo, String portName,
          String opName, String returnType)
  {
    String serializedOpsProperty = wsConfigGenInfo.getAxisReturnTypes();
    if (serializedOpsProperty == null)
    {
      serializedOpsProperty = "";
    }
    Properties ops = PropertiesUtil.createProperties(serializedOpsProperty);
    // Same concatenated key as the parameter table.
    ops.put((portName + opName),  returnType);
    serializedOpsProperty = PropertiesUtil.toString(ops, true);
    wsConfigGenInfo.setAxisReturnTypes(serializedOpsProperty);
  }

  public static synchronized void setAxisUsedJavaClasses(WebServiceConfigGeneration wsConfigGenInfo,
          String[] classes)
  {
    String serializedArray = StringUtil.stringArray2LiteralSequence(classes);

    // A null sequence is stored as an empty string.
    if (serializedArray == null)
    {
      serializedArray = "";
    }
    wsConfigGenInfo.setAxisUsedJavaclasses(serializedArray);
  }

  public static String getAxisEndpointForPort(WebServiceConfigGeneration wsConfigGenInfo,
          String axisPortType)
  {
    // A null or empty port gives null, while a port missing from the table gives an empty string.
    if ((axisPortType == null) || (axisPortType.length() == 0))
    {
      return null;
    }
    String serializedOpsProperty = wsConfigGenInfo.getAxisEndPointForPortType();
    if (serializedOpsProperty == null)
    {
      serializedOpsProperty = "";
    }
    Properties ops = PropertiesUtil.createProperties(serializedOpsProperty);
    return ops.getProperty(axisPortType, "");
  }

  /**
   * Return the endpoint URL that was generated for the selected endpoint.
   * 
   * @param wsConfiguration configuration
   * @param axisPortType port that we want to look up
   * @param environmentName environment identifier or null of the default environment should be used
   * @return The endpoint-URL. Maybe an empty string, if the port is not existing!
   */
  public static String getEnvironmentEndpointForPort(WebServiceConfig wsConfiguration, String axisPortType,
          String environmentName)
  {
    if ((environmentName == null) || (environmentName.equals("")))
    {
      // use default
      return getAxisEndpointForPort(wsConfiguration.getWsdlGeneratedInfo(), axisPortType);
    }

    String endpoint = null;
    // The environment endpoint applies to every port; axisPortType is used only for the fallback.
    for (EnvironmentConfiguration config : wsConfiguration.getEnvironmentConfigurations())
    {
      // The first environment with a matching name wins.
      if (environmentName.equals(config.getEnvironment()))
      {
        endpoint = config.getEndpoint();
        break;
      }
    }
    // We fall back to the default, if it became an invald (empty) URL or the environment was not found.
    if ((endpoint == null) || (endpoint.equals("")))
    {
      endpoint = getAxisEndpointForPort(wsConfiguration.getWsdlGeneratedInfo(), axisPortType);
    }
    return endpoint;
  }

  public static synchronized void setAxisEndpointForPort(WebServiceConfigGeneration wsConfigGenInfo,
          String portName, String endpoint)
  {
    // A null port or endpoint leaves the table untouched without any signal; an empty endpoint is
    // stored.
    if ((portName == null) || (endpoint == null))
    {
      return;
    }
    String serializedOpsProperty = wsConfigGenInfo.getAxisEndPointForPortType();
    if (serializedOpsProperty == null)
    {
      serializedOpsProperty = "";
    }
    Properties ops = PropertiesUtil.createProperties(serializedOpsProperty);
    ops.put(portName, endpoint);
    serializedOpsProperty = PropertiesUtil.toString(ops, true);
    wsConfigGenInfo.setAxisEndPointForPortType(serializedOpsProperty);
  }
  
  /**
   * Decode the namespace table from a properties string.
   * 
   * @param serializedNsProperty
   * @return Properties structure
   */
  public static Properties encodeProperties(String serializedNsProperty)
  {
    // Parses a serialized string into Properties; null in gives null out.
    if (serializedNsProperty == null)
    {
      return null;
    }
    return PropertiesUtil.createProperties(serializedNsProperty);
  }
  
  /**
   * Encode a Properties structure to a string
   * @param propertyToDecode
   * @return the serialized properties
   */
  public static String decodeProperties(Properties propertyToDecode)
  {
    // Serializes Properties into a string, the reverse of encodeProperties.
    return PropertiesUtil.toString(propertyToDecode, true);
  }
  
  /**
   * Find a web service configuration by it's name
   * @return the web service configuration, if any could be found. Otherwise return null
   */
  public static WebServiceConfig findWebServiceConfigByName(WebServiceConfigurationNode rootOfTree, String wsConfigName)
  {
    // A null name returns before the root is checked, so a null root passes in that case.
    if (wsConfigName == null)
      return null;
    assert rootOfTree != null : "Invalid Web service configuraion folder!";
    
    // Direct children are checked before any subfolder, so a match at this level wins over a
    // deeper one.
    List<WebServiceConfig> wsConfigs = rootOfTree.getWebServiceConfigChildren();
    for (int i=0;i<wsConfigs.size();i++)
    {
      if (wsConfigName.equals(wsConfigs.get(i).getName()))
      {
        return wsConfigs.get(i);
      }
    }
    
    // recursive search
    List<WebServiceConfigurationNode> wsConfigFolders = rootOfTree.getWebServiceConfigurationFolderChildren();
    for (int i=0;i<wsConfigFolders.size();i++)
    {
      WebServiceConfig wsFoundConfig = findWebServiceConfigByName(wsConfigFolders.get(i), wsConfigName);
      if (wsFoundConfig != null)
        return wsFoundConfig;
    }
    
    return null;
  }
  
  /**
   * Find a web service configuration by it's ID
   * @return the web service configuration, if any could be found. Otherwise return null
   */
  public static WebServiceConfig findWebServiceConfigById(WebServiceConfigurationNode rootOfTree,
          String webServiceConfigID)
  {
    // As in the name search, a null ID returns before the root is checked.
    if (webServiceConfigID == null)
    {
      return null;
    }
    API.checkNotNull(rootOfTree, "rootOfTree");

    List<WebServiceConfig> wsConfigs = rootOfTree.getWebServiceConfigChildren();
    for (int i = 0; i < wsConfigs.size(); i++)
    {
      if (webServiceConfigID.equals(wsConfigs.get(i).getId()))
      {
        return wsConfigs.get(i);
      }
    }

    // recursive search
    List<WebServiceConfigurationNode> wsConfigFolders = rootOfTree.getWebServiceConfigurationFolderChildren();
    for (int i = 0; i < wsConfigFolders.size(); i++)
    {
      WebServiceConfig wsFoundConfig = findWebServiceConfigById(wsConfigFolders.get(i),
              webServiceConfigID);
      if (wsFoundConfig != null)
        return wsFoundConfig;
    }

    return null;
  }
  
  /**
   * Find a web service configuration by its ID in the current project and all required projects.
   * 
   * @param projectWsProvider provider of the web service data models
   * @param webServiceConfigID ID of the web service configuration
   * @return the web service configuration, if any could be found. Otherwise return null
   */
  public static WebServiceConfig findWebServiceConfigByProviderAndId(IProjectWebserviceProvider projectWsProvider,
          String webServiceConfigID)
  {
    Set<IWebserviceConfig> dataModels = projectWsProvider.getDataModels(
            ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, null).getModels();
    // The first model that knows the ID wins; later models are not asked.
    for (IWebserviceConfig currentWsConfig : dataModels)
    {
      IWebServiceConfiguration webServiceConfiguration = currentWsConfig.findWebServiceConfiguration(webServiceConfigID);
      if (webServiceConfiguration != null)
      {
        return webServiceConfiguration.getConfig();
      }
    }
    return null;
  }
  
  /**
   * Read the ParamList for the given operation belonging to a port and map each parameter to a
   * java method argument, if possible
   * 
   * @param wsConfigGenInfo {@link WebServiceConfigGeneration}
   * @param portName service of the port
   * @param operationName operation name
   * @return an array of {@link ParameterAssignment} objects
   */
  public static ParameterAssignment[] getAxisJavaParameterListForOperation(
          WebServiceConfigGeneration wsConfigGenInfo, String portName,
          String operationName)
  {
    List<ParameterAssignment> paramAssignments = new ArrayList<ParameterAssignment>();
    // Null generation info, or no entry for the key, yields an empty array.
    if (wsConfigGenInfo != null)
    {
      String parameterPropertyString = wsConfigGenInfo.getAxisParameterProperties();
      Properties parameterProperties = PropertiesUtil.createProperties(parameterPropertyString);
      String operationParameters = parameterProperties.getProperty(portName + operationName);
      if (operationParameters != null)
      {
        // get the parameters and convert them to the param assignments
        String[] parameterAssignmentArray = StringUtil.literalSequence2StringArray(operationParameters);
        for (String operationParameter : parameterAssignmentArray)
        {
          paramAssignments.add(ParameterAssignment.buildFromString(operationParameter));
        }
      }
    }
    return paramAssignments.toArray(new ParameterAssignment[paramAssignments.size()]);
  }

  public static String getAxisJavaReturnTypeForOperation(
          WebServiceConfigGeneration generationInfo, String portName,
          String opName)
  {
    // Any null argument, or a missing entry, yields an empty string.
    if ((generationInfo == null) || (portName == null) || (opName == null))
    {
      return "";
    }
    String serializedOpsProperty = generationInfo.getAxisReturnTypes();
    Properties operations = PropertiesUtil.createProperties(serializedOpsProperty);
    return operations.getProperty(portName + opName, "");
  }

  /**
   * Search if the given WSDL portname is part of the generated properties
   * 
   * @param generationInfo {@link WebServiceConfigGeneration} related to a Web service config
   * @param portName the port name to test
   * @return true when the port is found in the config generation, false otherwise
   */
  public static boolean isPortExisting(WebServiceConfigGeneration generationInfo, String portName)
  {
    if (generationInfo != null)
    {
      return generationInfo.getAxisPortLists().contains(portName);
    }
    return false;
  }

  /**
   * Search if the given WSDL operation (of the given portname) is part of the generated properties
   * 
   * @param generationInfo {@link WebServiceConfigGeneration} related to a Web service config
   * @param portName the port name to test
   * @param operationName the operation to search within the port
   * @return true when the operation is found inside the port of the generation, false otherwise
   */
  public static boolean isOperationExisting(WebServiceConfigGeneration generationInfo, String portName,
          String operationName)
  {
    if (generationInfo != null)
    {
      // Exact match against the parsed operation list; an unknown port gives an empty list and so
      // false.
      List<String> operations = Arrays.asList(getAxisOperationsForPort(generationInfo, portName));
      return operations.contains(operationName);
    }
    return false;
  }

}
