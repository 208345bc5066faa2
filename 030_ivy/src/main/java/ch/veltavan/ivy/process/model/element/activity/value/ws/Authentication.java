/*
 * Holds one immutable web service authentication setting: whether it overrides the global setting,
 * which method it uses, and user, password, host and domain as macro expressions. equals and
 * hashCode cover all six fields. toString shows only "global" when there is no override, and adds
 * host and domain only for NTLM.
 */
package ch.veltavan.ivy.process.model.element.activity.value.ws;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Authentication
{
  
  private final boolean doOverrideGlobal;
  private final AuthenticationMethod method;
  private final MacroExpression user;
  private final MacroExpression password;
  private final MacroExpression host;
  private final MacroExpression domain;

  public enum AuthenticationMethod
  {
    HTTP_BASIC, HTTP_DIGEST, NTLM
  }

  /**
   * The default overrides nothing, uses HTTP_BASIC and leaves all four expressions empty.
   */
  public Authentication()
  {
    this(false, //
            AuthenticationMethod.HTTP_BASIC, //
            MacroExpression.EMPTY, //
            MacroExpression.EMPTY, //
            MacroExpression.EMPTY, //
            MacroExpression.EMPTY);
  }

  public Authentication(boolean doOverrideGlobal, AuthenticationMethod method, MacroExpression user,
          MacroExpression password, MacroExpression host, MacroExpression domain)
  {
    // Each object argument is checked before any field is assigned, so the boolean is the only
    // field without a check.
    API.checkParameterNotNull(method, "method");
    API.checkParameterNotNull(user, "user");
    API.checkParameterNotNull(password, "password");
    API.checkParameterNotNull(host, "host");
    API.checkParameterNotNull(domain, "domain");

    this.doOverrideGlobal = doOverrideGlobal;
    this.method = method;
    this.user = user;
    this.password = password;
    this.host = host;
    this.domain = domain;
  }

  public boolean doOverrideGlobal()
  {
    return doOverrideGlobal;
  }

  public AuthenticationMethod getMethod()
  {
    return method;
  }

  public MacroExpression getUser()
  {
    return user;
  }

  public MacroExpression getPassword()
  {
    return password;
  }

  public MacroExpression getHost()
  {
    return host;
  }

  public MacroExpression getDomain()
  {
    return domain;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Exact class comparison, not instanceof, keeps equals symmetric, so a subclass instance never
    // equals a base instance.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    Authentication other = (Authentication) obj;
    return new EqualsBuilder().append(this.doOverrideGlobal, other.doOverrideGlobal) //
            .append(this.method, other.method) //
            .append(this.user, other.user) //
            .append(this.password, other.password) //
            .append(this.host, other.host) //
            .append(this.domain, other.domain) //
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Appends the same fields in the same order as equals, so equal objects get equal hash codes.
    return new HashCodeBuilder().append(doOverrideGlobal) //
            .append(method) //
            .append(user) //
            .append(password) //
            .append(host) //
            .append(domain) //
            .toHashCode();
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder("authentication=");
    // Without an override the credentials are left out entirely, giving just
    // "authentication=global".
    if (!doOverrideGlobal)
    {
      return builder.append("global")
              .toString();
    }

    builder.append("overrideGlobal{");
    builder.append("method:").append(method);
    builder.append("user:").append(user);
    builder.append("password:").append(password);
    // Host and domain are printed only for NTLM, so an HTTP_DIGEST override shows only method,
    // user and password.
    if (method == AuthenticationMethod.NTLM)
    {
      builder.append("host:").append(host);
      builder.append("domain:").append(domain);
    }
    builder.append("}");
    return builder.toString();
  }
}
