/*
 * Shared keys: the naming-configuration entry that the property classes read and write, and a
 * last-update-time property name.
 */
package ch.veltavan.ivy.security.internal.jndi;

public class JndiSecuritySystemConstants
{
  public static final String JNDI_LAST_UPDATE_TIME_PROPERTY_NAME = "JndiAAA.LastUpdateTime";
  public static final String JNDI_CONFIGURATION = "__JndiAuthenticationAndAuthorization";
}
