package ch.veltavan.ivy.ulc.client.webbrowser;

/**
 * Implementations may return null from getUrl and getContent. FXBrowser returns a null URL while
 * manual content is shown, and FakeWebBrowser always returns null.
 */
public interface IWebBrowser
{

  /**
   * Loads the page at the given url
   * 
   * @param url
   */
  public void setUrl(String url);

  /**
   * @return the current url
   */
  public String getUrl();

  /**
   * Sets the html content of the web view manually
   * 
   * @param content
   */
  public void setContent(String content);

  /**
   * Returns the content of the web view
   * 
   * @return the content
   */
  public String getContent();

  /**
   * Stop loading the current html page
   */
  public void stop();

  /**
   * Refresh the current html page
   */
  public void refresh();

  /**
   * If possible go back to the previous displayed html page
   */
  public void back();

  /**
   * If possible go forward to the next html page
   */
  public void forward();

  /**
   * @return true if back() would actually go back to a previous web page
   */
  public boolean isBackNavigationEnabled();

  /**
   * @return true if forward() would actually go forward to a next web page
   */
  boolean isForwardNavigationEnabled();

  /**
   * Execute a JavaScript in the context of the current loaded html page. When
   * the execution of the JavaScript code is finished, the result String is
   * dispatched together with the javaScriptId.
   */
  public void executeJavaScript(int javaScriptId, String javaScriptCode);
}
