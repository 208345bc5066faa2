/*
 * Reads HTTP Basic credentials from the Authorization header of either a servlet request or a
 * JAX-RS request context. Both static factories fetch the header and hand it to one shared parser,
 * which returns null when the header is absent, uses another scheme or fails Base64 decoding.
 * Instances only hold the decoded user name and password.
 */
package ch.veltavan.ivy.request.internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;

import org.apache.commons.lang3.StringUtils;

public class AuthorizationHeader
{
  /**
   * Decoded header bytes are turned into text with this charset before being split into user name
   * and password.
   */
  public static final Charset HTTP_BASIC_AUTH_CHARSET = StandardCharsets.UTF_8;
  private static final String AUTHORIZATION = "Authorization";
  private final String userName;
  private final String password;
  
  public AuthorizationHeader(String userName, String password)
  {
    this.userName = userName;
    this.password = password;
  }

  public static AuthorizationHeader fromHttpRequest(HttpServletRequest httpRequest)
  {
    String authorizationString = httpRequest.getHeader(AUTHORIZATION);
    return fromHeaderString(authorizationString);
  }
  
  public static AuthorizationHeader fromRequestContext(ContainerRequestContext requestContext)
  {
    String authorizationString = requestContext.getHeaderString(AUTHORIZATION);
    return fromHeaderString(authorizationString);
  }

  private static AuthorizationHeader fromHeaderString(String authorizationString)
  {
    // The scheme match ignores case, so "basic" and "BASIC" are accepted as well as "Basic"; any
    // other header value gives null.
    if (authorizationString != null && StringUtils.startsWithIgnoreCase(authorizationString, "BASIC"))
    {
      // Drops the first six characters, "Basic" and one following space, and decodes the rest.
      // Malformed Base64 is treated like a missing header.
      authorizationString = StringUtils.substring(authorizationString, 6); // split away "Basic "
      byte[] decoded;
      try
      {
        decoded = Base64.getDecoder().decode(authorizationString);
      }
      catch (IllegalArgumentException ex)
      {
        return null;
      }
      String userNamePassword = new String(decoded, HTTP_BASIC_AUTH_CHARSET);
      // The split uses the first colon, so "user:pa:ss" yields user "user" and password "pa:ss";
      // without any colon the whole text becomes the user name and the password is empty.
      String userName = StringUtils.substringBefore(userNamePassword, ":");
      String password = StringUtils.substringAfter(userNamePassword, ":");
      return new AuthorizationHeader(userName, password);
    }
    return null;
  }

  public String getUserName()
  {
    return this.userName;
  }
  
  public String getPassword()
  {
    return password;
  }
}
