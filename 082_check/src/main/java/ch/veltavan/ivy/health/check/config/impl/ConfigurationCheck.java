/*
 * Startup check that reads web.xml from the configuration directory and reports one LOW message
 * for each of two Tomcat filter class names found in its text. Each message carries a link to the
 * cockpit editor for web.xml. A file that cannot be read is treated as empty, so the check then
 * reports nothing.
 */
package ch.veltavan.ivy.health.check.config.impl;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.engine.cockpit.CockpitLinkFactory;
import ch.veltavan.ivy.health.check.HealthCheck;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.health.check.spi.AbstractHealthCheck;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * This health check will do some checks of
 * 
 * <ul>
 *   <li>The (ivy.yaml, web.xml, etc.) not recommended or deprecated configuration</li> 
 * </ul>
 */
public class ConfigurationCheck extends AbstractHealthCheck
{

  public ConfigurationCheck()
  {
    super("Configuration", 
      "Checks the (ivy.yaml, web.xml, etc.) for not recommended or deprecated configuration",
          HealthCheck.ExecuteTime.AT_STARTUP);
  }

  @Override
  public List<HealthMessage> check()
  {
    // Only the web.xml scan runs, and its list is returned as is; the list is empty when neither
    // filter matched.
    return checkWebXml();
  }

  private List<HealthMessage> checkWebXml()
  {
    var messages = new ArrayList<HealthMessage>();
    var webXmlContent = webXmlContent();
    String webXmlString = "web.xml";
    // This is a plain substring test on the whole file, so a name inside an XML comment matches
    // too. The two tests are independent, so a file naming both filters yields two messages.
    if (webXmlContent.contains("org.apache.catalina.filters.HttpHeaderSecurityFilter"))
    {
      messages.add(HealthMessage.create(HealthSeverity.LOW).message("HttpHeaderSecurityFilter")
              .description("The 'HttpHeaderSecurityFilter' seems to be configured in the web.xml.\n" +
                      "You should consider to configure the headers 'X-Frame-Options', 'X-Content-Type-Options' and 'Strict-Transport-Security' via the ivy.yaml.\n")
              .actionLink(CockpitLinkFactory.editor(webXmlString)).toMessage());
    }
    if (webXmlContent.contains("org.apache.catalina.filters.RemoteIpFilter"))
    {
      messages.add(HealthMessage.create(HealthSeverity.LOW).message("RemoteIpFilter")
              .description("The 'RemoteIpFilter' seems to be configured in the web.xml.\n" +
                      "You should consider to configure the ReverseProxy headers via the ivy.yaml.\n")
              .actionLink(CockpitLinkFactory.editor(webXmlString)).toMessage());
    }
    return messages;
  }

  private String webXmlContent()
  {
    try
    {
      return Files.readString(IFileAccess.instance().config().resolve("web.xml"));
    }
    catch (IOException e)
    {
      // Any IOException, such as a missing file, becomes empty content, so neither contains test
      // matches and the check stays healthy.
      return "";
    }
  }
}
