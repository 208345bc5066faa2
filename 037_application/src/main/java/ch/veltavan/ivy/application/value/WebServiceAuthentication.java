package ch.veltavan.ivy.application.value;

/**
 * How a web service call authenticates: the type (the name of a {@link Type}, or empty for none),
 * the user, the password and, for NTLM, the host and the domain.
 */
public class WebServiceAuthentication
{
  /**
   * The types of authentication a web service call supports.
   */
  public enum Type
  {
    HTTP_BASIC,
    HTTP_DIGEST,
    NTLM;
  }

  private final String type;
  private String userName;
  private String password;
  private final String host;
  private final String domain;

  public WebServiceAuthentication(String type, String userName, String password)
  {
    this(type, userName, password, "", "");
  }

  public WebServiceAuthentication(String type, String userName, String password, String host, String domain)
  {
    this.type = type;
    this.userName = userName;
    this.password = password;
    this.host = host;
    this.domain = domain;
  }

  /**
   * @param type the type
   * @return an authentication of the type, without user and password
   */
  public static WebServiceAuthentication withType(Type type)
  {
    return new WebServiceAuthentication(type.name(), "", "");
  }

  public String getType()
  {
    return type;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setUsername(String userName)
  {
    this.userName = userName;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getHost()
  {
    return host;
  }

  public String getDomain()
  {
    return domain;
  }

  @Override
  public String toString()
  {
    return "WebServiceAuthentication [type=" + type + ", user=" + userName + "]";
  }
}
