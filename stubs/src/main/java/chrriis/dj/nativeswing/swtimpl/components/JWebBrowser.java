// Stand-in for a native Swing web-browser library (outside code that no registry serves); written from the callers in this tree.
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import chrriis.dj.nativeswing.NSOption;

/**
 * A web browser component. This stand-in shows pages in a swing editor pane (html 3.2, no scripts); it keeps
 * the navigation history and tells its listeners when the location changes.
 */
public class JWebBrowser extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final JEditorPane pane = new JEditorPane();
  private final List<String> history = new ArrayList<>();
  private final List<WebBrowserListener> listeners = new CopyOnWriteArrayList<>();
  private int position = -1;
  private boolean barsVisible = true;

  public JWebBrowser(NSOption... options)
  {
    super(new BorderLayout());
    pane.setEditable(false);
    add(new JScrollPane(pane), BorderLayout.CENTER);
  }

  /** hands the cookie for the URL to the cookie handler of the process */
  public static boolean setCookie(String url, String cookie)
  {
    CookieHandler handler = CookieHandler.getDefault();
    if (handler == null || cookie == null)
    {
      return false;
    }
    try
    {
      handler.put(URI.create(url), Map.of("Set-Cookie", List.of(cookie)));
      return true;
    }
    catch (IOException ex)
    {
      return false;
    }
  }

  public void setBarsVisible(boolean visible)
  {
    barsVisible = visible;
  }

  public void addWebBrowserListener(WebBrowserListener listener)
  {
    listeners.add(listener);
  }

  public void removeWebBrowserListener(WebBrowserListener listener)
  {
    listeners.remove(listener);
  }

  public boolean navigate(String resourceLocation)
  {
    while (history.size() > position + 1)
    {
      history.remove(history.size() - 1);
    }
    history.add(resourceLocation);
    position = history.size() - 1;
    return show(resourceLocation);
  }

  private boolean show(String resourceLocation)
  {
    boolean shown;
    try
    {
      pane.setPage(resourceLocation);
      shown = true;
    }
    catch (IOException | RuntimeException ex)
    {
      pane.setText("");
      shown = false;
    }
    WebBrowserNavigationEvent event = new WebBrowserNavigationEvent(this, resourceLocation);
    for (WebBrowserListener listener : listeners)
    {
      listener.locationChanged(event);
    }
    return shown;
  }

  /** the location shown, or null */
  public String getResourceLocation()
  {
    return position < 0 ? null : history.get(position);
  }

  public boolean setHTMLContent(String html)
  {
    pane.setContentType("text/html");
    pane.setText(html);
    return true;
  }

  public String getHTMLContent()
  {
    return pane.getText();
  }

  public boolean isBackNavigationEnabled()
  {
    return position > 0;
  }

  public boolean isForwardNavigationEnabled()
  {
    return position >= 0 && position < history.size() - 1;
  }

  public void navigateBack()
  {
    if (isBackNavigationEnabled())
    {
      position--;
      show(history.get(position));
    }
  }

  public void navigateForward()
  {
    if (isForwardNavigationEnabled())
    {
      position++;
      show(history.get(position));
    }
  }

  public void reloadPage()
  {
    if (position >= 0)
    {
      pane.getDocument().putProperty(javax.swing.text.Document.StreamDescriptionProperty, null);
      show(history.get(position));
    }
  }

  /** loading is synchronous in this stand-in, so there is nothing to stop */
  public void stopLoading()
  {
  }

  /** @throws UnsupportedOperationException always: the swing pane runs no scripts */
  public Object executeJavascriptWithResult(String script)
  {
    throw new UnsupportedOperationException("This browser runs no scripts");
  }

  /** the component that shows the page */
  public java.awt.Component getNativeComponent()
  {
    return pane;
  }

  /** releases the page */
  public void disposeNativePeer()
  {
    pane.setText("");
  }
}
