/*
 * Chooses the page creator for a request: user agents containing " mac " (case-insensitive, spaces
 * included) get the Mac variant, all others the default creator.
 */
package ch.veltavan.ivy.webserver.internal.applet;

import ch.veltavan.ivy.webserver.internal.IvyRequest;

import org.apache.commons.lang.StringUtils;

public class AppletPageCreatorFactory
{
  public static AppletPageCreator build(IvyRequest request)
  {
    if (isMacRequest(request))
    {
      return new MacAppletPageCreator(request);
    }

    return new AppletPageCreator(request);
  }

  private static boolean isMacRequest(IvyRequest request) {
    String userAgent = request.getHttpRequest().getHeader("User-Agent");
    // A missing header yields null, which containsIgnoreCase treats as no match.
    return StringUtils.containsIgnoreCase(userAgent, " mac ");
  }
}
