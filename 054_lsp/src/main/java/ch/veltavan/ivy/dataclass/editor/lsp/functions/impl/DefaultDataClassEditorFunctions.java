/*
 * Runs combineFields through a function handler registered for the editor path, giving it the
 * resolved data class and the field names and returning the model the handler produces.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.functions.impl;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorServer;
import ch.veltavan.ivy.dataclass.editor.lsp.functions.DataClassEditorFunctions;
import ch.veltavan.ivy.dataclass.editor.lsp.impl.DataClassSelection;
import ch.veltavan.ivy.lsp.common.function.FunctionContext;
import ch.veltavan.ivy.lsp.common.function.LspFunctionRepository;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;
import ch.veltavan.log.Logger;

import java.util.concurrent.CompletableFuture;

public class DefaultDataClassEditorFunctions implements DataClassEditorFunctions {

  private static final Logger LOGGER = Logger.getLogger(DefaultDataClassEditorFunctions.class);

  @Override
  public CompletableFuture<DataClassModel> combineFields(DataClassEditorFunctions.DataClassCombineArgs args) {
    var handler = handlers().forKindId("combineFields");
    // Without a handler the request fails through the returned future rather than by throwing, and
    // a warning is logged.
    if (handler.isEmpty()) {
      LOGGER.warn("No function found for id: combineFields");
      return CompletableFuture.failedFuture(new IllegalStateException("No function found for id: combineFields"));
    }

    // Resolved on the calling thread, so a bad context is thrown as an LSP error from the request
    // itself instead of failing the future.
    var selection = DataClassSelection.of(args.context());
    var ctxt = new FunctionContext(selection.rdm(), args.fieldNames());
    // The handler result is cast to DataClassModel; any other result type fails the future with a
    // ClassCastException.
    return CompletableFuture.supplyAsync(() -> (DataClassModel)handler.get().run(ctxt));
  }

  private LspFunctionRepository handlers() {
    return LspFunctionRepository.of(DataClassEditorServer.IVY_DATACLASSEDITOR_LSP);
  }
}
