/*
 * Holds, without setters, the choice of how HTML content is shown: either an external browser, or
 * an embedded browser component that a factory builds from a URI. Every constructor passes through
 * init, which rejects a null client. For the embedded client with no factory, init falls back to
 * the registry's default factory. The external-browser configuration keeps a null factory.
 */
package ch.veltavan.ivy.richdialog.exec;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.DefaultEmbeddedBrowserComponentFactoryRegistry;

import com.solvozo.base.application.ULCComponent;

import java.net.URI;

@PublicAPI
public class HtmlClientConfiguration
{
  public enum HtmlClient { ExternalBrowser, EmbeddedBrowserComponent };
  
  public interface IEmbeddedBrowserComponentFactory
  {
    ULCComponent createEmbeddedBrowserComponent(URI uri);
  }

  private HtmlClient htmlClientToUse;
  private IEmbeddedBrowserComponentFactory embeddedBrowserComponentFactory;
  
  public HtmlClientConfiguration()
  {
    this(HtmlClient.ExternalBrowser);
  }

  public HtmlClientConfiguration(HtmlClient htmlClientToUse)
  {
    init(htmlClientToUse, null);
  }

  public HtmlClientConfiguration(IEmbeddedBrowserComponentFactory embeddedBrowserComponentFactory)
  {
    init(HtmlClient.EmbeddedBrowserComponent, embeddedBrowserComponentFactory);
  }
  
  private void init(HtmlClient htmlClient, IEmbeddedBrowserComponentFactory embeddedBrowserComponentFctry)
  {
    if (htmlClient == null)
    {
      throw new IllegalArgumentException("Parameter htmlClientToUse must not be null");
    }
    // Example: new HtmlClientConfiguration(HtmlClient.EmbeddedBrowserComponent) passes a null
    // factory, so the default factory is looked up here; passing a null factory to the factory
    // constructor ends up here too.
    if (htmlClient == HtmlClient.EmbeddedBrowserComponent && embeddedBrowserComponentFctry == null)
    {
      embeddedBrowserComponentFctry = DefaultEmbeddedBrowserComponentFactoryRegistry.getDefaultFactory();
    }

    this.htmlClientToUse = htmlClient;
    this.embeddedBrowserComponentFactory = embeddedBrowserComponentFctry;
  }
  
  public HtmlClient getHtmlClientToUse()
  {
    return htmlClientToUse;
  }
  
  public IEmbeddedBrowserComponentFactory getEmbeddedBrowserComponentFactory()
  {
    return embeddedBrowserComponentFactory;
  }

}
