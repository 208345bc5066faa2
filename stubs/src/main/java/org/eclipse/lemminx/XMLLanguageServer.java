// Stand-in for org.eclipse.lemminx.XMLLanguageServer of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.lemminx.commons.TextDocument;
import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lemminx.dom.DOMParser;
import org.eclipse.lemminx.extensions.contentmodel.model.ContentModelManager;
import org.eclipse.lemminx.extensions.contentmodel.settings.ContentModelSettings;
import org.eclipse.lemminx.services.XMLLanguageService;
import org.eclipse.lemminx.settings.AllXMLSettings;
import org.eclipse.lemminx.settings.InitializationOptionsSettings;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkOptions;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

/**
 * An XML language server: keeps the open documents (full text sync), parses them and answers completion, hover
 * and document links through the {@link XMLLanguageService}; publishes diagnostics on open and change.
 */
public class XMLLanguageServer implements LanguageServer
{
  private final XMLLanguageService xmlLanguageService = new XMLLanguageService();
  private final Map<String, DOMDocument> documents = new ConcurrentHashMap<>();
  private final TextDocumentService textDocumentService = new XMLTextDocumentService();
  private final WorkspaceService workspaceService = new XMLWorkspaceService();
  private volatile LanguageClient client;

  public void setClient(LanguageClient client)
  {
    this.client = client;
  }

  public XMLLanguageService getXMLLanguageService()
  {
    return xmlLanguageService;
  }

  /** Takes the catalogs from the initialization options; the extensions start with the first document. */
  @Override
  public CompletableFuture<InitializeResult> initialize(InitializeParams params)
  {
    xmlLanguageService.setInitializeParams(params);
    if (params.getInitializationOptions() instanceof InitializationOptionsSettings options
            && options.getSettings() instanceof AllXMLSettings settings
            && settings.getXml() instanceof ContentModelSettings contentModel)
    {
      xmlLanguageService.getComponent(ContentModelManager.class).setCatalogs(contentModel.getCatalogs());
    }
    var capabilities = new ServerCapabilities();
    // Full sync is announced, so every change carries the whole text, which didChange parses again
    // from scratch; LemMinX announces incremental sync and applies the edits to the text it
    // already holds.
    capabilities.setTextDocumentSync(TextDocumentSyncKind.Full);
    capabilities.setCompletionProvider(new CompletionOptions(false, List.of("<", "\"", "'", "{", ".")));
    capabilities.setHoverProvider(true);
    capabilities.setDocumentLinkProvider(new DocumentLinkOptions(false));
    return CompletableFuture.completedFuture(new InitializeResult(capabilities));
  }

  @Override
  public CompletableFuture<Object> shutdown()
  {
    xmlLanguageService.dispose();
    documents.clear();
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public void exit()
  {
  }

  @Override
  public TextDocumentService getTextDocumentService()
  {
    return textDocumentService;
  }

  @Override
  public WorkspaceService getWorkspaceService()
  {
    return workspaceService;
  }

  private DOMDocument parse(String uri, String text)
  {
    xmlLanguageService.initializeIfNeeded();
    var document = DOMParser.getInstance().parse(new TextDocument(text, uri));
    documents.put(uri, document);
    return document;
  }

  private void publishDiagnostics(DOMDocument document)
  {
    var languageClient = client;
    if (languageClient != null)
    {
      // Diagnostics are computed and published at once on the calling thread for every open and
      // change, with a cancel checker that never cancels; LemMinX instead validates after a short
      // delay.
      var diagnostics = xmlLanguageService.doDiagnostics(document, () -> {});
      languageClient.publishDiagnostics(new PublishDiagnosticsParams(document.getDocumentURI(), diagnostics));
    }
  }

  private class XMLTextDocumentService implements TextDocumentService
  {
    @Override
    public void didOpen(DidOpenTextDocumentParams params)
    {
      var document = parse(params.getTextDocument().getUri(), params.getTextDocument().getText());
      xmlLanguageService.didOpen(document);
      publishDiagnostics(document);
    }

    @Override
    public void didChange(DidChangeTextDocumentParams params)
    {
      var changes = params.getContentChanges();
      if (changes.isEmpty())
      {
        return;
      }
      var document = parse(params.getTextDocument().getUri(), changes.get(changes.size() - 1).getText());
      xmlLanguageService.didChange(document);
      publishDiagnostics(document);
    }

    @Override
    public void didClose(DidCloseTextDocumentParams params)
    {
      var document = documents.remove(params.getTextDocument().getUri());
      if (document != null)
      {
        xmlLanguageService.didClose(document);
        var languageClient = client;
        if (languageClient != null)
        {
          languageClient.publishDiagnostics(new PublishDiagnosticsParams(document.getDocumentURI(), List.of()));
        }
      }
    }

    @Override
    public void didSave(DidSaveTextDocumentParams params)
    {
      var document = documents.get(params.getTextDocument().getUri());
      if (document != null)
      {
        xmlLanguageService.didSave(document);
      }
    }

    @Override
    public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams params)
    {
      return CompletableFutures.computeAsync(cancelChecker -> {
        var document = documents.get(params.getTextDocument().getUri());
        if (document == null)
        {
          return Either.forRight(new CompletionList(List.of()));
        }
        try
        {
          return Either.forRight(xmlLanguageService.doComplete(document, params.getPosition(), cancelChecker));
        }
        catch (Exception ex)
        {
          throw new RuntimeException(ex);
        }
      });
    }

    @Override
    public CompletableFuture<Hover> hover(HoverParams params)
    {
      return CompletableFutures.computeAsync(cancelChecker -> {
        var document = documents.get(params.getTextDocument().getUri());
        if (document == null)
        {
          return null;
        }
        try
        {
          return xmlLanguageService.doHover(document, params.getPosition(), cancelChecker);
        }
        catch (Exception ex)
        {
          throw new RuntimeException(ex);
        }
      });
    }

    @Override
    public CompletableFuture<List<DocumentLink>> documentLink(DocumentLinkParams params)
    {
      return CompletableFutures.computeAsync(cancelChecker -> {
        var document = documents.get(params.getTextDocument().getUri());
        return document == null ? List.<DocumentLink>of() : xmlLanguageService.findDocumentLinks(document);
      });
    }
  }

  private static class XMLWorkspaceService implements WorkspaceService
  {
    /**
     * Configuration changes are ignored in this stub, while LemMinX applies the new settings that
     * they carry.
     */
    @Override
    public void didChangeConfiguration(DidChangeConfigurationParams params)
    {
    }

    @Override
    public void didChangeWatchedFiles(DidChangeWatchedFilesParams params)
    {
    }
  }
}
