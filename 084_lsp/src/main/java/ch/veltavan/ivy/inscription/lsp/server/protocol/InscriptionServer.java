/*
 * JSON-RPC contract of the inscription endpoint. Clients load and save an element's data by its
 * element context and get validation results back, fire actions as notifications that get no
 * reply, and reach meta queries through the InscriptionMeta delegate.
 */
package ch.veltavan.ivy.inscription.lsp.server.protocol;

import ch.veltavan.ivy.inscription.lsp.action.InscriptionActionArgs;
import ch.veltavan.ivy.inscription.lsp.meta.InscriptionMeta;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

/**
 * Dedicated endpoint for Inscriptions.
 */
public interface InscriptionServer {
  /**
   * Path of the endpoint, also used as the key for looking up action handlers in
   * DefaultInscriptionServer.
   */
  String IVY_INSCRIPTION_LSP = "/ivy-inscription-lsp";

  void connect(InscriptionClient client);

  @JsonRequest
  CompletableFuture<Boolean> initialize();

  @JsonRequest
  CompletableFuture<InscriptionData> data(InscriptionElementContext context);

  @JsonRequest
  CompletableFuture<List<ValidationResult>> saveData(InscriptionSaveDataArgs params);

  @JsonRequest
  CompletableFuture<List<ValidationResult>> validate(InscriptionElementContext context);

  @JsonDelegate
  InscriptionMeta meta();

  @JsonNotification
  void action(InscriptionActionArgs args);
}
