package ch.veltavan.ivy.ulc.client.webbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The session id that the external browser's address carries.
 */
class ExternalWebBrowserTest
{
  @Test
  void putsTheSessionIdBeforeTheFragment()
  {
    assertEquals("http://host/ivy/page.html;jsessionid=S1#top",
            new ExternalWebBrowser().insertSessionIdInUrl("http://host/ivy/page.html#top", "S1"));
  }
}
