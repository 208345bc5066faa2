/*
 * Implements the variables editor server: each request builds a VariablesSelection from its
 * context on the calling thread, then does the file work or validation on the common fork-join
 * pool and completes the returned future. Action notifications are dispatched to a handler
 * registered under the editor path and the action id, and discover serves the OpenRPC description
 * from variables.json. No state is kept between calls apart from the logger.
 */
package ch.veltavan.ivy.variables.editor.lsp.impl;

import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.lsp.common.action.LspActionHandler;
import ch.veltavan.ivy.lsp.common.action.LspActionRepository;
import ch.veltavan.ivy.lsp.common.protocol.EditorFileContent;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcDiscoverable;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcResource;
import ch.veltavan.ivy.variables.editor.lsp.VariablesActionArgs;
import ch.veltavan.ivy.variables.editor.lsp.VariablesData;
import ch.veltavan.ivy.variables.editor.lsp.VariablesEditorDataContext;
import ch.veltavan.ivy.variables.editor.lsp.VariablesEditorServer;
import ch.veltavan.ivy.variables.editor.lsp.VariablesSaveDataArgs;
import ch.veltavan.ivy.variables.editor.lsp.VariablesSelection;
import ch.veltavan.ivy.variables.editor.lsp.meta.VariablesMeta;
import ch.veltavan.ivy.variables.editor.lsp.meta.impl.VariablesMetaImpl;
import ch.veltavan.ivy.variables.editor.lsp.validation.VariablesValidationResult;
import ch.veltavan.ivy.variables.editor.lsp.validation.VariablesValidator;
import ch.veltavan.log.Logger;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class VariablesEditorServerImpl implements VariablesEditorServer, OpenRpcDiscoverable {
	private static final Logger LOGGER = Logger.getLogger(VariablesEditorServerImpl.class);
	
	@Override
	public CompletableFuture<VariablesData> data(VariablesEditorDataContext context) {
	  // Resolving before supplyAsync makes a bad context throw an LSP error straight from the
	  // request instead of completing the future exceptionally.
	  var selection = VariablesSelection.of(context);
		return CompletableFuture.<VariablesData>supplyAsync(() -> VariablesDataIO.supplyData(selection));
	}
	
	@Override
	public CompletableFuture<EditorFileContent> saveData(VariablesSaveDataArgs params) {
    var selection = VariablesSelection.of(params.getContext());
		return CompletableFuture.<EditorFileContent>supplyAsync(() -> VariablesDataIO.supplySaveData(selection, params.getData(), params.directSave()));
	}
	
	@Override
	public CompletableFuture<List<VariablesValidationResult>> validate(VariablesEditorDataContext context){
	  var selection = VariablesSelection.of(context);
		// A new validator per call, so no validator state is shared between concurrent requests.
		return CompletableFuture.<List<VariablesValidationResult>>supplyAsync(() -> new VariablesValidator().validate(selection));
	}
	
	@Override
	public VariablesMeta meta() {
		// A fresh meta implementation on each call; none is cached here.
		return new VariablesMetaImpl();
	}
	
	@Override
	public void action(VariablesActionArgs args) {
		// Handlers are looked up in the repository for this editor's path, keyed by the action id.
		Optional<LspActionHandler> handler = LspActionRepository.of(VariablesEditorServer.IVY_VARIABLES_LSP).forKindId(args.actionId());
		if (handler.isEmpty()) {
			// An unknown id is only logged and dropped; as action is a notification, the client
			// receives no error.
			LOGGER.warn("No handler found for action: " + args.actionId());
			return;
		}
    
    // The handler runs synchronously inside this call, getting the context and the raw payload.
    handler.get().execute(new ActionContext(args.context(), args.payload()));
	}
	
	@Override
	public CompletableFuture<JsonElement> discover() {
		// The description is loaded through OpenRpcResource for this class, off the calling
		// thread.
		return CompletableFuture.supplyAsync(() -> OpenRpcResource.load(getClass(), "variables.json"));
	}
}
