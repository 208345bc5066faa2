// Stand-in for a native Swing web-browser library (outside code that no registry serves); written from the callers in this tree.
package chrriis.dj.nativeswing.swtimpl.components;

import java.util.EventObject;

/** The browser navigated to a new location. */
public class WebBrowserNavigationEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final String newResourceLocation;

  public WebBrowserNavigationEvent(JWebBrowser source, String newResourceLocation)
  {
    super(source);
    this.newResourceLocation = newResourceLocation;
  }

  public String getNewResourceLocation()
  {
    return newResourceLocation;
  }
}
