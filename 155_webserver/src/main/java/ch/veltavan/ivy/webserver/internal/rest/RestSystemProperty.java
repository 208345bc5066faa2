/*
 * Declares the engine system properties that configure the REST interface: whether it is enabled,
 * the Jersey tracing mode, and whether the mobile workflow resources are offered. Each static
 * factory builds a new property value through a builder chain on every call. An injected singleton
 * instance keeps the mobile flag in a field that register() binds to the property, so
 * isMobileWfApiEnabled reads that cached field. Until the bound callback first runs, the field
 * holds Java's default of false.
 */
package ch.veltavan.ivy.webserver.internal.rest;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyBooleanValue;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyStringValue;
import ch.veltavan.ivy.system.UserInterfaceFormat;

import javax.inject.Singleton;

@Singleton
public class RestSystemProperty
{
  /**
   * Property keys as they appear in the system configuration, shared by the factories below.
   */
  public interface Name
  {
    String ENABLED = "WebServer.REST.Enabled";
    String TRACING = "WebServer.REST.Tracing";
    String MOBILE_WF_API = "WebServer.REST.MobileWorkflow.API";
  }

  /**
   * Updated by the callback installed in register(). Before that callback runs it stays false,
   * even though the property defaults to true.
   */
  private boolean mobileWfApi;

  /**
   * Must be called once before isMobileWfApiEnabled is relied on. The callback writes each value
   * the binding delivers into the field, so later changes are picked up without rebuilding the
   * property.
   */
  public void register()
  {
    mobileWfApiEnabled().bindTo(enabled -> mobileWfApi = enabled);
  }

  /**
   * @return true if the REST resources for the mobile app are enabled
   */
  public boolean isMobileWfApiEnabled()
  {
    return mobileWfApi;
  }

  /**
   * Public so other code can read or register the enabled flag. A restart is required because the
   * servlet interface is set up at startup.
   */
  public static SystemPropertyBooleanValue enabled()
  {
    return SystemPropertyBooleanValue.build(Name.ENABLED)
            .withUserInterfaceFormat(UserInterfaceFormat.TRUE_FALSE)
            .withDefaultValue(true)
            .withDescription("Controls the REST servlet interface. If disabled no REST resources will be accessible. Calls to remote REST services are still possible.")
            .withRestartRequired(true)
            .toValue();
  }

  public static SystemPropertyStringValue tracing()
  {
    // The allowed values are limited to the three enumeration strings. The default depends on the
    // runtime: "ALL" in a designer, "OFF" otherwise.
    return SystemPropertyStringValue.build(Name.TRACING)
            .withEnumerationValues(new String[]{"ALL", "ON_DEMAND", "OFF"})
            .withUserInterfaceFormat(UserInterfaceFormat.ENUMERATION)
            .withDefaultValue(Advisor.getAdvisor().isDesigner() ? "ALL" : "OFF")
            .withDescription("Allows the service developer to get diagnostic information about request processing by Jersey. Those diagnostic/tracing information are returned in response headers (X-Jersey-Tracing-nnn). On productive environments this feature should not be turned on.")
            .withRestartRequired(true)
            .toValue();
  }

  /**
   * Private because only register() binds to it. Callers read the result through
   * isMobileWfApiEnabled instead.
   */
  private static SystemPropertyBooleanValue mobileWfApiEnabled()
  {
    return SystemPropertyBooleanValue.build(Name.MOBILE_WF_API)
            .withUserInterfaceFormat(UserInterfaceFormat.TRUE_FALSE)
            .withDefaultValue(true)
            .withDescription("Provide the REST resources for the mobile app under '{application}/api/workflow'.")
            .withRestartRequired(true)
            .toValue();
  }
}
