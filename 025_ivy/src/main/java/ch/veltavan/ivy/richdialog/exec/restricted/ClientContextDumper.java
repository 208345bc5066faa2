/*
 * Writes a report of the RIA client's context under the title "RIA Client Context". It first
 * prints fixed values such as address, host, look and feel, locale, screen metrics and time zone.
 * Then it prints one titled section with every client system property and one with every user
 * parameter, each as a name/value pair.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.error.restricted.AbstractDumper;

import com.solvozo.base.application.ClientContext;

import java.io.PrintWriter;

public class ClientContextDumper extends AbstractDumper
{
  public ClientContextDumper()
  {
    super("RIA Client Context");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    dumpValue(pw, "Address", ClientContext.getAddress());
    dumpValue(pw, "Host", ClientContext.getHost());
    dumpValue(pw, "LookAndFeel", ClientContext.getLookAndFeelName());
    dumpValue(pw, "Client Environment Type", ClientContext.getClientEnvironmentType());
    dumpValue(pw, "Locale", ClientContext.getLocale());
    dumpValue(pw, "Screen Height", ClientContext.getScreenHeight());
    dumpValue(pw, "Screen Width", ClientContext.getScreenWidth());
    dumpValue(pw, "Screen Resolution", ClientContext.getScreenResolution());
    dumpValue(pw, "Time Zone", ClientContext.getTimeZone());
    
    dumpTitle(pw, "System Properties");
    // Each section prints one value per name that ClientContext reports, so an empty name list
    // leaves only the section title.
    for (String name : ClientContext.getSystemPropertyNames())
    {
      dumpValue(pw, name, ClientContext.getSystemProperty(name));
    }
    dumpTitle(pw, "User Parameters");
    for (String name : ClientContext.getUserParameterNames())
    {
      dumpValue(pw, name, ClientContext.getUserParameter(name));
    }
  }
}
