/*
 * Web service process element that stores a service name and an authentication type, with the enum
 * that turns stored text into a type. fromStringValue compares the text case-insensitively with
 * each constant's display string and then with its older spellings, in declaration order. It falls
 * back to NONE_OR_CONTAINER when nothing matches.
 */
package ch.veltavan.ivy.datawrapper;

import org.apache.commons.lang.StringUtils;

public interface IWebServiceProcessInfo extends IElementInfo, IDataWrapperBase
{

  public String getWebServiceName();

  public void setWebServiceName(String name);

  public AuthenticationType getAuthenticationType();

  public void setAuthenticationType(AuthenticationType type);

  public static enum AuthenticationType
  {
    NONE_OR_CONTAINER("None or Container"), // No additional authentication
    HTTP_BASIC("HTTP Basic"),
    WEB_SERVICE_SECURITY("WebService Security", "HTTP_BASIC", "HTTP_DIGEST"),;

    private String stringValue;
    private String[] deprecatedStringValues;

    private AuthenticationType(String stringVal, String... deprecatedStringValues)
    {
      this.stringValue = stringVal;
      this.deprecatedStringValues = deprecatedStringValues;
    }

    /**
     * Example: "HTTP_BASIC" matches neither "None or Container" nor "HTTP Basic", because the
     * space differs, so it resolves to WEB_SERVICE_SECURITY through that constant's older
     * spelling. By contrast, "http basic" resolves to HTTP_BASIC.
     */
    public static AuthenticationType fromStringValue(String authenticationTypeText)
    {
      if (StringUtils.isEmpty(authenticationTypeText))
      {
        return NONE_OR_CONTAINER;
      }
      for (AuthenticationType type : values())
      {
        if (type.isStringValue(authenticationTypeText))
        {
          return type;
        }
      }
      return NONE_OR_CONTAINER;
    }

    private boolean isStringValue(String anotherStringValue)
    {
      if (StringUtils.equalsIgnoreCase(this.stringValue, anotherStringValue))
      {
        return true;
      }
      if (deprecatedStringValues != null)
      {
        for (String stringVal : deprecatedStringValues)
        {
          if (StringUtils.equalsIgnoreCase(stringVal, anotherStringValue))
          {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Returns the display text, which fromStringValue maps back to the same constant.
     */
    public String stringValue()
    {
      return this.stringValue;
    }
  };

}
