/*
 * Helper exposed to template scripts. escape passes text through an OWASP sanitizer whose policy
 * allows no elements. The two link methods build web links from the current application's context
 * path.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;

import org.owasp.html.HtmlPolicyBuilder;

public class Html
{
  public String escape(String html)
  {
    // Builds a fresh, empty policy on each call, so all markup is removed and only escaped text
    // remains.
    return new HtmlPolicyBuilder().toFactory().sanitize(html);
  }

  public WebLink applicationHomeLink()
  {
    IApplication app = IApplication.current();
    URI uri = UriBuilder.create()
      .path(app.getContextPath())
      .toUri();
    return IWebLinkFactory.create(uri);
  }

  public WebLink userNotificationSettingsLink()
  {
    IApplication app = IApplication.current();
    URI uri = UriBuilder.create()
      .path(app.getContextPath())
      .path("user-notification-settings")
      .toUri();
    return IWebLinkFactory.create(uri);
  }
}
