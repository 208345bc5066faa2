/*
 * Holds the text of every document the client opens and passes each change on to the subclass,
 * acting as the LSP server and as its own text document and workspace services. Open documents
 * live in a concurrent map keyed by URI. didOpen creates and registers a Document, didChange
 * applies the client's edits to it, and each then calls documentChanged. The subclass can report
 * results through publishDiagnostics, which needs the client that connect stored. initialize
 * advertises incremental text sync, and shutdown forgets all documents.
 */
package ch.veltavan.ivy.scripting.lsp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.ServerInfo;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageClientAware;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

/**
 * A language server that keeps the documents the client opened and tells its subclass of every
 * change. It serves as its own text document and workspace service.
 */
public abstract class BaseLanguageServer implements LanguageServer, LanguageClientAware, TextDocumentService, WorkspaceService {

  private final String name;
  private final String version;
  /**
   * Volatile so that a client set by connect is visible to whichever thread later publishes
   * diagnostics.
   */
  private volatile LanguageClient client;

  /**
   * Open documents by URI.
   */
  protected final Map<String, Document> openDocuments = new ConcurrentHashMap<>();

  protected BaseLanguageServer(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return name;
  }

  @Override
  public void connect(LanguageClient languageClient) {
    this.client = languageClient;
  }

  @Override
  public CompletableFuture<InitializeResult> initialize(InitializeParams params) {
    var capabilities = new ServerCapabilities();
    // Subclasses add capabilities by overriding initServerCapabilities; an override that skips the
    // super call leaves text document sync unset.
    initServerCapabilities(capabilities);
    return CompletableFuture.completedFuture(new InitializeResult(capabilities, new ServerInfo(name, version)));
  }

  /**
   * Documents are synchronized incrementally.
   */
  protected void initServerCapabilities(ServerCapabilities capabilities) {
    capabilities.setTextDocumentSync(TextDocumentSyncKind.Incremental);
  }

  /**
   * Called after a document was opened or changed.
   */
  protected abstract void documentChanged(Document document);

  protected void publishDiagnostics(String uri, List<Diagnostic> diagnostics) {
    // Reading the field once keeps the null check and the call on the same reference; before
    // connect the diagnostics are silently dropped.
    var languageClient = client;
    if (languageClient != null) {
      languageClient.publishDiagnostics(new PublishDiagnosticsParams(uri, diagnostics));
    }
  }

  @Override
  public CompletableFuture<Object> shutdown() {
    // After shutdown the map is empty, so any further didChange is ignored until documents are
    // opened again.
    openDocuments.clear();
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public void exit() {
    // the websocket closes the connection
  }

  @Override
  public TextDocumentService getTextDocumentService() {
    return this;
  }

  @Override
  public WorkspaceService getWorkspaceService() {
    return this;
  }

  @Override
  public void didOpen(DidOpenTextDocumentParams params) {
    var textDocument = params.getTextDocument();
    var document = new Document(textDocument.getUri(), textDocument.getText());
    // Opening a URI that is already open replaces the stored document with the new full text.
    openDocuments.put(document.getUri(), document);
    documentChanged(document);
  }

  @Override
  public void didChange(DidChangeTextDocumentParams params) {
    var document = openDocuments.get(params.getTextDocument().getUri());
    // Changes for a URI that was never opened, or was closed, are ignored and documentChanged is
    // not called.
    if (document == null) {
      return;
    }
    // Changes are applied one by one in the order received, since with incremental sync each range
    // refers to the text as left by the previous change.
    params.getContentChanges().forEach(document::apply);
    documentChanged(document);
  }

  @Override
  public void didClose(DidCloseTextDocumentParams params) {
    // After close, changes for this URI are ignored until it is opened again.
    openDocuments.remove(params.getTextDocument().getUri());
  }

  @Override
  public void didSave(DidSaveTextDocumentParams params) {
    // the contents are known from the changes
  }

  @Override
  public void didChangeConfiguration(DidChangeConfigurationParams params) {
    // no configuration
  }

  @Override
  public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
    // no watched files
  }
}
