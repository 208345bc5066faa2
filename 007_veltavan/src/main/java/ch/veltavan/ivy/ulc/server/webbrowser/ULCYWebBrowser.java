package ch.veltavan.ivy.ulc.server.webbrowser;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.server.IDispatcher;

/**
 * Server half of the rich dialog web browser (client: UIYWebBrowser): shows the page of a URL or
 * a content of its own. The client reports the location it shows and whether it can navigate back
 * and forward; listeners are told when the location changed.
 */
public class ULCYWebBrowser extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  private String fUrl;
  private String fContent;
  private boolean fContentSet;
  private boolean fBackEnabled;
  private boolean fForwardEnabled;

  public ULCYWebBrowser()
  {
    this(null);
  }

  public ULCYWebBrowser(String url)
  {
    super();
    fUrl = url;
  }

  /**
   * @return the URL shown, <code>null</code> if none or if a content of its own is shown
   */
  public String getUrl()
  {
    return fContentSet ? null : fUrl;
  }

  public void setUrl(String url)
  {
    fUrl = url;
    fContent = null;
    fContentSet = false;
    invokeUI("setUrl", new Object[] {url});
  }

  /**
   * @return the content shown, <code>null</code> if a URL is shown
   */
  public String getContent()
  {
    return fContentSet ? fContent : null;
  }

  public void setContent(String content)
  {
    fContent = content;
    fContentSet = true;
    invokeUI("setContent", new Object[] {content});
  }

  public boolean isBackEnabled()
  {
    return fBackEnabled;
  }

  public boolean isForwardEnabled()
  {
    return fForwardEnabled;
  }

  public void back()
  {
    invokeUI("back");
  }

  public void forward()
  {
    invokeUI("forward");
  }

  public void refresh()
  {
    invokeUI("refresh");
  }

  public void stop()
  {
    invokeUI("stop");
  }

  public void addWebBrowserListener(IWebBrowserListener listener)
  {
    addListener(IWebBrowserListener.class, listener);
  }

  public void removeWebBrowserListener(IWebBrowserListener listener)
  {
    removeListener(IWebBrowserListener.class, listener);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    if (fContentSet)
    {
      invokeUI("setContent", new Object[] {fContent});
    }
    else if (fUrl != null)
    {
      invokeUI("setUrl", new Object[] {fUrl});
    }
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.webbrowser.UIYWebBrowser";
  }

  @Override
  protected IDispatcher createDispatcher()
  {
    return new ULCYWebBrowserDispatcher(this);
  }

  /**
   * Takes the state and the events the client reports.
   */
  protected static class ULCYWebBrowserDispatcher extends ULCComponentDispatcher
  {
    private static final long serialVersionUID = 1L;

    protected ULCYWebBrowserDispatcher(ULCYWebBrowser browser)
    {
      super(browser);
    }

    private ULCYWebBrowser browser()
    {
      return (ULCYWebBrowser) getComponent();
    }

    public void updateState(String property, Object value)
    {
      ULCYWebBrowser browser = browser();
      switch (property)
      {
        case "url" -> browser.fUrl = (String) value;
        case "contentSet" -> browser.fContentSet = Boolean.TRUE.equals(value);
        case "backEnabled" -> browser.fBackEnabled = Boolean.TRUE.equals(value);
        case "forwardEnabled" -> browser.fForwardEnabled = Boolean.TRUE.equals(value);
        default -> { }
      }
    }

    public void locationChanged()
    {
      WebBrowserEvent event = new WebBrowserEvent(browser());
      browser().distributeToListeners(IWebBrowserListener.class, l -> l.locationChanged(event));
    }
  }
}
