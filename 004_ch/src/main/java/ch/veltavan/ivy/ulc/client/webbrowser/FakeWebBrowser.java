/*
 * Implements IWebBrowser without doing anything: setters, navigation and script calls are no-ops,
 * getters return null and both navigation checks return false. The panel shows two centered
 * labels.
 */
package ch.veltavan.ivy.ulc.client.webbrowser;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Placeholder web browser panel that shows no preview.
 */
@SuppressWarnings("nls")
public class FakeWebBrowser extends JPanel implements IWebBrowser
{
  public FakeWebBrowser()
  {
    // A GridBagLayout with a single child centers innerPanel in both directions.
    super(new GridBagLayout());

    JPanel innerPanel = new JPanel(new BorderLayout());
    innerPanel.setOpaque(false);
    innerPanel.add(createCenteredLabel("Embedded Web Browser"), BorderLayout.NORTH);
    innerPanel.add(createCenteredLabel("<no preview>"), BorderLayout.SOUTH);
    // Both panels and the labels are transparent, so the parent's background shows through.
    setOpaque(false);
    add(innerPanel);
  }

  @Override
  public void setUrl(String url)
  {}

  @Override
  public String getUrl()
  {
    return null;
  }

  @Override
  public void setContent(String content)
  {}

  @Override
  public String getContent()
  {
    return null;
  }

  @Override
  public boolean isBackNavigationEnabled()
  {
    return false;
  }

  @Override
  public boolean isForwardNavigationEnabled()
  {
    return false;
  }

  @Override
  public void stop()
  {}

  @Override
  public void refresh()
  {}

  @Override
  public void back()
  {}

  @Override
  public void forward()
  {}

  @Override
  public void executeJavaScript(int javaScriptId, String javaScriptCode)
  {}

  private JLabel createCenteredLabel(String text)
  {
    JLabel centeredLabel = new JLabel(text);
    centeredLabel.setHorizontalAlignment(SwingConstants.CENTER);
    centeredLabel.setOpaque(false);
    return centeredLabel;
  }
}
