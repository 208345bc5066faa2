/*
 * Holds the settings of a web service process element in a Properties table, read from and written
 * back to a serialized properties string. Typed getters and setters convert each value to and from
 * a string under a fixed key. Missing keys read as "" unless a getter supplies its own default.
 * Port and operation setters check their value against the generation info before storing it.
 * setOperation validates against the stored port, so the port must be set first.
 */
package ch.veltavan.ivy.webservice.call;

import ch.veltavan.ivy.process.model.element.activity.value.ws.RequestParameterMappingOptions;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.ivy.webservice.datamodel.WebserviceTool;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;
import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.StringUtil;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class WebServiceElementConfigurationHolder
{
  /**
   * The numeric ids, not the constant names, are what get persisted under the authentication-kind
   * key.
   */
  public enum Authentication
  {
    USE_GLOBAL_SETTINGS(0),
    HTTP_BASIC(1),
    HTTP_DIGEST(2),
    HTTPS(3),
    NTLM(4);

    private int id;

    private Authentication(int id)
    {
      this.id = id;
    }

    public int getId()
    {
      return id;
    }

    /**
     * Overloads the built-in name-based valueOf with a linear scan by id. For example, 2 gives
     * HTTP_DIGEST, while 5 throws IllegalArgumentException.
     */
    public static Authentication valueOf(int id)
    {
      for (Authentication auth : Authentication.values())
      {
        if (auth.getId() == id)
        {
          return auth;
        }
      }
      throw new IllegalArgumentException("The id '"+id+"' is not supported.");
    }
  }

  /**
   * The wrapped strings are the stored property names. This constant list is also the whitelist
   * that getConfiguration serializes.
   */
  private enum KEY
  {
    WEBSERVICECONFIG_ID("KEY_WEBSERVICECONFIG_ID"),
    OPERATION("KEY_OPERATION"),
    AXIS_PARAMETER_DATA("KEY_AXIS_CSL_PARAMETER_DATA"),
    AXIS_PORTNAME("KEY_AXIS_PORTNAME"),
    USE_AUTHENTICATION("KEY_USE_AUTHENTICATION"),
    AUTHENTICATION_KIND("KEY_AUTHENTICATION_KIND"),
    USERNAME("KEY_USERNAME"),
    PASSWORD("KEY_PASSWORD"),
    HOST("KEY_HOST"),
    DOMAIN("KEY_DOMAIN"),
    REQUEST_PARAMETER_MAPPINGS_OPTIONS_MAP_NULL_VALUES("KEY_REQUEST_PARAMETER_MAPPINGS_OPTIONS_MAP_NULL_VALUES"), 
    REQUEST_PARAMETER_MAPPINGS_OPTIONS_AUTO_INITIALIZE_FIRST_LEVEL_FIELDS("KEY_REQUEST_PARAMETER_MAPPINGS_OPTIONS_AUTO_INITIALIZE_FIRST_LEVEL_FIELDS");

    private String key;

    private KEY(String key)
    {
      this.key = key;
    }

    public String get()
    {
      return key;
    }
  }

  private Properties props = new Properties();

  /**
   * Only the parsed configuration is used; the field's initial empty table is replaced.
   */
  public WebServiceElementConfigurationHolder(String configuration)
  {
    props = PropertiesUtil.createProperties(configuration);
  }

  public WebServiceElementConfigurationHolder()
  {
    props.clear();
  }

  private String getProperty(KEY key)
  {
    return getProperty(key, "");
  }

  private String getProperty(KEY key, String defaultValue)
  {
    return props.getProperty(key.get(), defaultValue);
  }

  private void setProperty(KEY key, String value)
  {
    props.setProperty(key.get(), value);
  }

  private void removeProperty(KEY key)
  {
    props.remove(key.get());
  }

  /**
   * A missing key defaults to id 1, HTTP_BASIC, not USE_GLOBAL_SETTINGS. A non-numeric stored
   * value throws NumberFormatException, and an unknown id throws IllegalArgumentException.
   */
  public Authentication getAuthenticationKind()
  {
    Integer id = Authentication.HTTP_BASIC.getId();
    String authId = getProperty(KEY.AUTHENTICATION_KIND, id.toString());
    return Authentication.valueOf(Integer.parseInt(authId));
  }

  /**
   * The stored value is one string encoding a sequence of literals, and each element is parsed
   * back into a ParameterAssignment.
   */
  public ParameterAssignment[] getAxisParameterAssignment()
  {
    String serializedArray = getProperty(KEY.AXIS_PARAMETER_DATA);
    String[] p = StringUtil.literalSequence2StringArray(serializedArray);
    ParameterAssignment result[] = new ParameterAssignment[p.length];
    for (int i=0; i<result.length; i++) {
      result[i] = ParameterAssignment.buildFromString(p[i]);
    }
    return result;
  }

  public String getAxisPortName()
  {
    return getProperty(KEY.AXIS_PORTNAME);
  }

  public String getOperation()
  {
    return getProperty(KEY.OPERATION);
  }

  public String getPassword()
  {
    return getProperty(KEY.PASSWORD);
  }

  /**
   * A missing key reads as "false". Boolean.valueOf yields true only for "true", ignoring case.
   */
  public boolean getUseOverriddenAuthentication()
  {
    String result = getProperty(KEY.USE_AUTHENTICATION, Boolean.FALSE.toString());
    return Boolean.valueOf(result);
  }

  public String getUsername()
  {
    return getProperty(KEY.USERNAME);
  }

  /**
   * A null kind throws NullPointerException.
   */
  public void setAuthenticationKind(Authentication kind)
  {
    setProperty(KEY.AUTHENTICATION_KIND, Integer.toString(kind.getId()));
  }

  /**
   * Stores the toString form of each assignment, which getAxisParameterAssignment later parses
   * back with buildFromString.
   */
  public void setAxisParameterAssignment(ParameterAssignment[] params)
  {
    String opStr[] = new String[params.length];
    for (int i=0; i<params.length; i++) {
      opStr[i] = params[i].toString();
    }

    String serializedArray = StringUtil.stringArray2LiteralSequence(opStr);
    setProperty(KEY.AXIS_PARAMETER_DATA, serializedArray);
  }

  /**
   * A null port leaves the stored one untouched. A port absent from the generation info removes
   * the stored port instead of keeping a stale one.
   */
  public void setAxisPortName(WebServiceConfigGeneration wsGenerationInfo, String axisPortName)
  {
    if (axisPortName == null)
    {
      return;
    }

    if (WebserviceTool.isPortExisting(wsGenerationInfo, axisPortName))
    {
      setProperty(KEY.AXIS_PORTNAME, axisPortName);
    }
    else
    {
      removeProperty(KEY.AXIS_PORTNAME);
    }
  }
  
  /**
   * Null is stored as "", so the getter returns "" whether or not a value was ever set. The host,
   * password and username setters do the same.
   */
  public void setDomain(String domain)
  {
    setProperty(KEY.DOMAIN, (domain != null ? domain : ""));
  }

  public void setHost(String host)
  {
    setProperty(KEY.HOST, (host != null ? host : ""));
  }
  
  /**
   * Null leaves the stored operation as is. Existence is checked against the currently stored port
   * name, so calling this before setAxisPortName can drop a valid operation.
   */
  public void setOperation(WebServiceConfigGeneration generationInfo, String operation)
  {
    if (operation == null)
    {
      return;
    }

    if (WebserviceTool.isOperationExisting(generationInfo,
            getAxisPortName(), operation))
    {
      setProperty(KEY.OPERATION, operation);
    }
    else
    {
      removeProperty(KEY.OPERATION);
    }
  }

  public void setPassword(String pw)
  {
    setProperty(KEY.PASSWORD, (pw != null ? pw : ""));
  }

  public void setUseOverriddenAuthentication(boolean useAuthentication)
  {
    setProperty(KEY.USE_AUTHENTICATION, Boolean.valueOf(useAuthentication).toString());
  }

  public void setUsername(String username)
  {
    setProperty(KEY.USERNAME, (username != null ? username : ""));
  }

  public String getDomain()
  {
    return getProperty(KEY.DOMAIN);
  }

  public String getHost()
  {
    return getProperty(KEY.HOST);
  }

  public String getWebServiceConfigID()
  {
    return getProperty(KEY.WEBSERVICECONFIG_ID);
  }

  /**
   * Unlike the other string setters this has no null guard, and Properties rejects a null value
   * with NullPointerException.
   */
  public void setWebServiceConfigID(String id)
  {
    setProperty(KEY.WEBSERVICECONFIG_ID, id);
  }
  
  /**
   * Serializes only the keys known to KEY, with a fixed header comment. Unknown entries read from
   * the input string are dropped.
   */
  public String getConfiguration()
  {
    return PropertiesUtil.toString(getSupportedProperties(), "Settings for the WS Element");
  }

  private Properties getSupportedProperties()
  {
    // Copies only KEY entries that are actually present, so unset keys stay absent rather than
    // being written as empty values.
    Properties cleanedProperties = new Properties();
    for (KEY key: KEY.values())
    {
      String value = props.getProperty(key.get());
      if (value != null)
      {
        cleanedProperties.setProperty(key.get(), value);
      }
    }
    return cleanedProperties;
  }
  
  /**
   * A blank or missing auto-initialize value defaults to true, while a missing null-values setting
   * parses "" and becomes false.
   */
  public RequestParameterMappingOptions getParameterMappingOptions()
  {
    String autoInitializeFirstLevelFields = getProperty(KEY.REQUEST_PARAMETER_MAPPINGS_OPTIONS_AUTO_INITIALIZE_FIRST_LEVEL_FIELDS);
    boolean isAutoInitializeFirstlevelFields = true;
    if (StringUtils.isNotBlank(autoInitializeFirstLevelFields))
    {
      isAutoInitializeFirstlevelFields = Boolean.parseBoolean(autoInitializeFirstLevelFields);
    }
    String allowNullValues = getProperty(KEY.REQUEST_PARAMETER_MAPPINGS_OPTIONS_MAP_NULL_VALUES);
    boolean isAllowNullValues = Boolean.parseBoolean(allowNullValues);
    return new RequestParameterMappingOptions(isAutoInitializeFirstlevelFields, isAllowNullValues);
  }
  
  /**
   * Writes both flags explicitly, so a later read no longer relies on the defaults above.
   */
  public void setParameterMappingOptions(RequestParameterMappingOptions options)
  {
    setProperty(KEY.REQUEST_PARAMETER_MAPPINGS_OPTIONS_AUTO_INITIALIZE_FIRST_LEVEL_FIELDS, Boolean.toString(options.isAutoInitializeFirstLevelFields()));
    setProperty(KEY.REQUEST_PARAMETER_MAPPINGS_OPTIONS_MAP_NULL_VALUES, Boolean.toString(options.isMapNullValues()));
  }

  /**
   * Returns the same serialized form that the String constructor accepts.
   */
  @Override
  public String toString()
  {
    return getConfiguration();
  }
}
