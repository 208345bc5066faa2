/*
 * Starts the XML language server with a schema catalog and two extra extensions. initialize builds
 * initialization options whose content-model settings point at the catalog path from
 * CatalogHelper, and hands them to the base server. It then initializes the language service and
 * registers the EL and component plugins. connect only stores the client.
 */
package ch.veltavan.ivy.xhtml.lsp;

import ch.veltavan.ivy.xhtml.lsp.catalog.CatalogHelper;
import ch.veltavan.ivy.xhtml.lsp.components.ComponentPlugin;
import ch.veltavan.ivy.xhtml.lsp.el.ElPlugin;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lemminx.XMLLanguageServer;
import org.eclipse.lemminx.extensions.contentmodel.settings.ContentModelSettings;
import org.eclipse.lemminx.settings.AllXMLSettings;
import org.eclipse.lemminx.settings.InitializationOptionsSettings;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageClientAware;

public class XhtmlLanguageServer extends XMLLanguageServer implements LanguageClientAware
{
  @Override
  public void connect(LanguageClient client)
  {
    setClient(client);
  }

  @Override
  public CompletableFuture<InitializeResult> initialize(InitializeParams params)
  {
    var settings = new InitializationOptionsSettings();
    var allSettings = new AllXMLSettings();
    var cmSettings = new ContentModelSettings();

    var catalogs = new String[]
    {
            CatalogHelper.catalog().toAbsolutePath().toString()
    };
    cmSettings.setCatalogs(catalogs);
    allSettings.setXml(cmSettings);
    settings.setSettings(allSettings);
    // Any initialization options the client sent are replaced by these settings.
    params.setInitializationOptions(settings);

    // The base initialize runs first so the language service exists; the extensions are registered
    // after it, and its future is returned unchanged.
    var init = super.initialize(params);
    initializeLemminxExtensions();
    return init;
  }

  private void initializeLemminxExtensions()
  {
    try
    {
      var languageService = getXMLLanguageService();
      // The guard keeps a repeated initialize from initializing the service again and registering
      // the plugins a second time.
      if (!languageService.isInitialized())
      {
        // initialize lemminx with its own class loader as thread context class loader
        new ThreadContextClassLoaderContext(XMLLanguageServer.class)
                .runInContext(() -> languageService.initializeIfNeeded());

        languageService.registerExtension(new ElPlugin());
        languageService.registerExtension(new ComponentPlugin());
      }
    }
    catch (Exception ex)
    {
      // Any failure, whether from initialization or plugin construction, leaves initialize as an
      // unchecked exception.
      throw new RuntimeException("Couldn't load own plugin extension per reflection", ex);
    }
  }

}
