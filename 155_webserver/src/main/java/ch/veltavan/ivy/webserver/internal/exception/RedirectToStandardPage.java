/*
 * Checked exception carrying a redirect target, which ExceptionFilter answers with an HTTP
 * redirect.
 */
package ch.veltavan.ivy.webserver.internal.exception;

import java.net.URI;

public class RedirectToStandardPage extends Exception
{
  private final URI uri;

  public RedirectToStandardPage(URI uri)
  {
    this.uri = uri;
  }

  public String getUriAsString()
  {
    return uri.toString();
  }
}
