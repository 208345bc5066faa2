/*
 * Factory that shows a URI in an embedded browser by creating an RBrowser and setting its URL to
 * the URI's string form.
 */
package ch.veltavan.ivy.richdialog.component.internal;

import ch.veltavan.ivy.richdialog.exec.HtmlClientConfiguration;
import ch.veltavan.ivy.richdialog.widgets.components.RBrowser;

import com.solvozo.base.application.ULCComponent;

import java.net.URI;

/**
 * Default embedded browser component factory that creates {@link RBrowser}.
 */
public class DefaultEmbeddedBrowserComponentFactory implements HtmlClientConfiguration.IEmbeddedBrowserComponentFactory 
{

  @Override
  public ULCComponent createEmbeddedBrowserComponent(URI uriToDisplay) 
  {
    RBrowser browser = new RBrowser();
    // A null URI fails here with a NullPointerException.
    browser.setUrl(uriToDisplay.toString());
    return browser;
  }

}
