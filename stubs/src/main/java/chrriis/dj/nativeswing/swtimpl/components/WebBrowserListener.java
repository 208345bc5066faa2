// Stand-in for a native Swing web-browser library (outside code that no registry serves); written from the callers in this tree.
package chrriis.dj.nativeswing.swtimpl.components;

import java.util.EventListener;

/** Listener for the navigation of a browser. */
public interface WebBrowserListener extends EventListener
{
  void locationChanged(WebBrowserNavigationEvent event);
}
