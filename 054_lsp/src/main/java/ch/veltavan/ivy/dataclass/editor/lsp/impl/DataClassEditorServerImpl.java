/*
 * Implements the data class editor server: each request resolves a DataClassSelection from its
 * context on the calling thread, then runs the load, save or validation work asynchronously.
 * Actions go to handlers looked up by id in a repository keyed by the editor path, and meta and
 * function requests get fresh delegate objects on every call. It also serves an OpenRPC
 * description loaded from a bundled resource.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.impl;

import ch.veltavan.ivy.dataclass.editor.lsp.DataActionArgs;
import ch.veltavan.ivy.dataclass.editor.lsp.DataClassData;
import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorServer;
import ch.veltavan.ivy.dataclass.editor.lsp.DataClassSaveDataArgs;
import ch.veltavan.ivy.dataclass.editor.lsp.functions.DataClassEditorFunctions;
import ch.veltavan.ivy.dataclass.editor.lsp.functions.impl.DefaultDataClassEditorFunctions;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.DataClassEditorMeta;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.impl.DefaultMeta;
import ch.veltavan.ivy.dataclass.editor.lsp.validation.DataClassEditorValidator;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.lsp.common.action.LspActionRepository;
import ch.veltavan.ivy.lsp.common.protocol.EditorFileContent;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcDiscoverable;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcResource;
import ch.veltavan.log.Logger;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DataClassEditorServerImpl implements DataClassEditorServer, OpenRpcDiscoverable {

  private static final Logger LOGGER = Logger.getLogger(DataClassEditorServerImpl.class);

  @Override
  public CompletableFuture<DataClassData> data(DataClassEditorDataContext context) {
    // The selection is built before supplyAsync, so resolution errors reach the caller as LSP
    // errors instead of completing the future exceptionally.
    var selection = DataClassSelection.of(context);
    return CompletableFuture.supplyAsync(() -> DataClassDataIO.supplyData(selection));
  }

  @Override
  public CompletableFuture<EditorFileContent> saveData(DataClassSaveDataArgs params) {
    var selection = DataClassSelection.of(params.getContext());
    return CompletableFuture.supplyAsync(() -> DataClassDataIO.supplySaveData(selection,
        params.getData(), params.directSave()));
  }

  @Override
  public CompletableFuture<List<ValidationResult>> validate(DataClassEditorDataContext context) {
    DataClassSelection selection = DataClassSelection.of(context);
    return CompletableFuture.supplyAsync(() -> new DataClassEditorValidator().validate(selection));
  }

  @Override
  public DataClassEditorMeta meta() {
    return new DefaultMeta();
  }

  @Override
  public void action(DataActionArgs args) {
    // An unknown action id is only logged; as a notification there is no response to carry the
    // failure.
    var repo = LspActionRepository.of(IVY_DATACLASSEDITOR_LSP);
    var handler = repo.forKindId(args.actionId());
    if (handler.isEmpty()) {
      LOGGER.warn("No handler found for action: " + args.actionId());
      return;
    }

    // Runs synchronously on the notification thread, and unlike the requests passes the context as
    // received, without resolving a selection.
    handler.get().execute(new ActionContext(args.context(), args.payload()));
  }

  @Override
  public DataClassEditorFunctions function() {
    return new DefaultDataClassEditorFunctions();
  }

  /**
   * Loads dataclass.json relative to this class on a background thread.
   */
  public CompletableFuture<JsonElement> discover() {
    return CompletableFuture.supplyAsync(() -> OpenRpcResource.load(getClass(), "dataclass.json"));
  }

}
