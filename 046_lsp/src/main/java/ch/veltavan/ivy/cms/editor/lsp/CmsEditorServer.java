/*
 * Declares the JSON-RPC service for the CMS editor. Its requests list the whole content tree or
 * read one object, create string and file objects, update or delete values and objects, add or
 * remove locales, and translate. Each request is answered through a CompletableFuture. Apart from
 * initialize, each request carries an editor data context that selects the process model version
 * whose CMS is used. meta() exposes a further group of calls, and action is a one-way
 * notification.
 */
package ch.veltavan.ivy.cms.editor.lsp;

import ch.veltavan.ivy.cms.editor.lsp.meta.CmsMeta;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsActionArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsAddLocalesArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsCreateFileArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsCreateStringArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsDataArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsDeleteArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsDeleteValueArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsReadArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsRemoveLocalesArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsTranslationArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsUpdateValuesArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsData;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsDataObject;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsInitializeResult;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsTranslationResponse;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServer;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface CmsEditorServer extends EditorServer
{
  /**
   * Key under which the editor's action handlers are registered; CmsEditorServerImpl looks
   * handlers up with it.
   */
  String IVY_CMS_LSP = "/ivy-cms-lsp";
  
  /**
   * Reports capabilities, such as whether translation is available, and needs no CMS access.
   */
  @JsonRequest
  CompletableFuture<CmsInitializeResult> initialize(CmsEditorDataContext context);

  /**
   * Returns every content object of the CMS, with values limited to the requested languages that
   * the CMS actually has.
   */
  @JsonRequest
  CompletableFuture<CmsData> data(CmsDataArgs args);
  
  @JsonRequest
  CompletableFuture<Void> createString(CmsCreateStringArgs args);
  
  @JsonRequest
  CompletableFuture<Void> createFile(CmsCreateFileArgs args);
  
  /**
   * Returns one object by URI; the implementation supports only string and file objects here.
   */
  @JsonRequest
  CompletableFuture<CmsDataObject> read(CmsReadArgs args);
  
  @JsonRequest
  CompletableFuture<Void> updateStringValues(CmsUpdateValuesArgs args);
  
  @JsonRequest
  CompletableFuture<Void> updateFileValues(CmsUpdateValuesArgs args);
  
  @JsonRequest
  CompletableFuture<Void> deleteValue(CmsDeleteValueArgs args);
  
  @JsonRequest
  CompletableFuture<Void> delete(CmsDeleteArgs args);
  
  @JsonRequest
  CompletableFuture<Void> addLocales(CmsAddLocalesArgs args);
  
  @JsonRequest
  CompletableFuture<Void> removeLocales(CmsRemoveLocalesArgs args);
  
  @JsonRequest
  CompletableFuture<List<CmsTranslationResponse>> translate(CmsTranslationArgs args);
  
  /**
   * The methods of the returned object are exposed as further requests on the same connection,
   * through the lsp4j delegate mechanism.
   */
  @JsonDelegate
  CmsMeta meta();
  
  /**
   * This is a notification, so the client gets no response and no error back.
   */
  @JsonNotification
  void action(CmsActionArgs args);
}
