package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

/**
 * How callers of a web service process authenticate.
 */
@PublicAPI
public enum WebServiceProcessAuthenticationType {
  /**
   * No authentication by the web service process; the web container may authenticate.
   */
  @PublicAPI
  NONE(0),
  /**
   * HTTP basic authentication.
   */
  @PublicAPI
  HTTP_BASIC(1),
  /**
   * Web service security (WS-Security) with user name and password.
   */
  @PublicAPI
  WEB_SERVICE_SECURITY_BASIC(2);

  /**
   * The code stored in the system database.
   */
  private final int value;

  private WebServiceProcessAuthenticationType(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }

  /**
   * Returns null for a code that no constant has.
   */
  public static WebServiceProcessAuthenticationType valueOf(int value)
  {
    for (WebServiceProcessAuthenticationType type : values()) {
      if (type.intValue() == value) {
        return type;
      }
    }
    return null;
  }

}
