/*
 * Shows a transparent panel with a centered title label in place of an embedded browser and hands
 * each URL set on it to the desktop's default browser. URLs under the server base URI get the
 * session id from the session cookie inserted as a jsessionid path parameter, so the external
 * browser can use the same server session. Content, navigation and script calls do nothing, and
 * both navigation checks report false.
 */
package ch.veltavan.ivy.ulc.client.webbrowser;

import ch.veltavan.ivy.richdialog.client.RichApplicationLauncher;

import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridBagLayout;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExternalWebBrowser extends JPanel implements IWebBrowser {

  private static final Logger LOGGER = LogManager.getLogger(ExternalWebBrowser.class.getName());
  private static final String NULL_URL = "about:blank";
  private JPanel innerPanel = new JPanel(new BorderLayout());
  private String actualUrl;

  public ExternalWebBrowser() {
    super(new GridBagLayout());
    innerPanel.setOpaque(false);
    innerPanel.add(createCenteredLabel("External Web Browser"), BorderLayout.NORTH);
    this.setOpaque(false);
    this.add(innerPanel);
  }

  @Override
  public void setUrl(String url) {
    String customUrl = url;
    if (customUrl == null) {
      // A null URL is opened as about:blank.
      customUrl = NULL_URL;
    }
    String serverBaseUri = RichApplicationLauncher.getServerBaseUri().toASCIIString();
    if (customUrl.startsWith(serverBaseUri)) {
      String sessionCookie = RichApplicationLauncher.getSessionCokie();
      // Only a cookie of the form name=value is used; a value containing "=" splits into more
      // parts and the URL stays unchanged. The stored URL keeps any inserted id, so getUrl returns
      // it.
      String[] sessionParts = sessionCookie.split("\\=");
      if (sessionParts.length == 2) {
        customUrl = insertSessionIdInUrl(customUrl, sessionParts[1]);
      }
    }
    actualUrl = customUrl;
    openUrlInExternalBrowser(customUrl);
  }
  
  //CHECKSTYLE:OFF
  String insertSessionIdInUrl(String url, String sessionId) {
    String[] urlParts = url.split("(?=[?#])", 2);
    String urlWithSessionId = urlParts[0] + ";jsessionid=" + sessionId;  
    if (urlParts.length == 2) {
      urlWithSessionId = urlWithSessionId + urlParts[1];
    }
    return urlWithSessionId;
  }
  //CHECKSTYLE:ON

  @Override
  public String getUrl() {
    return actualUrl;
  }

  @Override
  public void setContent(String content) {
  }

  @Override
  public String getContent() {
    return null;
  }

  @Override
  public void stop() {
  }

  @Override
  public void refresh() {
  }

  @Override
  public void back() {
  }

  @Override
  public void forward() {
  }

  @Override
  public boolean isBackNavigationEnabled() {
    return false;
  }

  @Override
  public boolean isForwardNavigationEnabled() {
    return false;
  }

  @Override
  public void executeJavaScript(int javaScriptId, String javaScriptCode) {
  }

  public void addMessage(String message) {
    innerPanel.add(createCenteredLabel(message), BorderLayout.SOUTH);
  }

  private JLabel createCenteredLabel(String text) {
    // The html wrapper lets Swing render markup and wrap long text.
    JLabel centeredLabel = new JLabel("<html>" + text + "</html>");
    centeredLabel.setHorizontalAlignment(JLabel.CENTER);
    centeredLabel.setOpaque(false);
    return centeredLabel;
  }

  private void openUrlInExternalBrowser(String url) {
    // Without desktop or browse support the URL is not opened and nothing is reported; a malformed
    // URI or a browse failure is only logged.
    if (!Desktop.isDesktopSupported()) {
      return;
    }
    Desktop desktop = Desktop.getDesktop();
    if (!desktop.isSupported(Desktop.Action.BROWSE)) {
      return;
    }
    try {
      URI uri = new URI(url);
      desktop.browse(uri);
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Cannot open Url:" + url, e);
    }
  }
}
