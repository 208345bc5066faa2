/*
 * Serves the inscription endpoint. Each data, save and validate request resolves the element from
 * its context on the calling thread, then does its work on the common fork-join pool through
 * supplyAsync. Saving writes the data and then validates the same selection, so the results
 * reflect the saved state. Actions go to handlers registered under the endpoint path, and discover
 * returns the OpenRPC description loaded from the inscription.json resource.
 */
package ch.veltavan.ivy.inscription.lsp.server.protocol.impl;

import ch.veltavan.ivy.inscription.lsp.action.InscriptionActionArgs;
import ch.veltavan.ivy.inscription.lsp.element.ElementIO;
import ch.veltavan.ivy.inscription.lsp.meta.InscriptionMeta;
import ch.veltavan.ivy.inscription.lsp.meta.impl.DefaultMeta;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionClient;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionData;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionSaveDataArgs;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionServer;
import ch.veltavan.ivy.inscription.lsp.validation.InscriptionValidator;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.lsp.common.action.LspActionRepository;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcDiscoverable;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcResource;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.log.Logger;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DefaultInscriptionServer implements InscriptionServer, OpenRpcDiscoverable {

  private static Logger LOGGER = Logger.getLogger(DefaultInscriptionServer.class);

  @Override
  public void connect(InscriptionClient client) {
    // empty
  }

  @Override
  public CompletableFuture<Boolean> initialize() {
    // No setup is needed, so initialization reports success at once.
    return CompletableFuture.completedFuture(true);
  }

  @Override
  public CompletableFuture<InscriptionData> data(InscriptionElementContext context) {
    // Resolving before supplyAsync means a bad context throws an LSP response error straight to
    // the caller instead of returning a failed future.
    var selection = ElementSelection.resolve(() -> context, BaseElement.class);
    return CompletableFuture.supplyAsync(() -> ElementIO.supplyData(selection));
  }

  @Override
  public CompletableFuture<List<ValidationResult>> saveData(InscriptionSaveDataArgs params) {
    var selection = ElementSelection.resolve(params::getContext, BaseElement.class);
    return CompletableFuture.supplyAsync(() -> {
      ElementIO.supplySaveData(selection, params.getData());
      return new InscriptionValidator().validate(selection);
    });
  }

  @Override
  public CompletableFuture<List<ValidationResult>> validate(InscriptionElementContext context) {
    var selection = ElementSelection.resolve(() -> context, BaseElement.class);
    return CompletableFuture.supplyAsync(() -> new InscriptionValidator().validate(selection));
  }

  @Override
  public InscriptionMeta meta() {
    // Each call returns a new meta delegate.
    return new DefaultMeta();
  }

  @Override
  public void action(InscriptionActionArgs args) {
    // Handlers are looked up by action id in the repository for this endpoint path. An unknown id
    // is only logged, because a notification has no response that could carry an error.
    var handler = LspActionRepository.of(IVY_INSCRIPTION_LSP).forKindId(args.actionId());
    if (handler.isEmpty()) {
      LOGGER.warn("No handler found for action: " + args.actionId());
      return;
    }
    handler.get().execute(new ActionContext(args.context(), args.payload()));
  }

  public CompletableFuture<JsonElement> discover() {
    return CompletableFuture.supplyAsync(() -> OpenRpcResource.load(getClass(), "inscription.json"));
  }
}
