// Stand-in for a native Swing web-browser library (outside code that no registry serves); written from the callers in this tree.
package chrriis.dj.nativeswing.swtimpl.components;

/** A browser listener that does nothing; subclasses override what they need. */
public class WebBrowserAdapter implements WebBrowserListener
{
  @Override
  public void locationChanged(WebBrowserNavigationEvent event)
  {
  }
}
