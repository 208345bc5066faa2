package ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl;

import ch.veltavan.ivy.dialog.form.lsp.action.FormActionArgs;
import ch.veltavan.ivy.dialog.form.lsp.meta.FormMeta;
import ch.veltavan.ivy.dialog.form.lsp.meta.impl.DefaultMeta;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormClient;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormEditorData;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormSaveDataArgs;
import ch.veltavan.ivy.dialog.form.lsp.validate.impl.FormEditorValidator;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.lsp.common.action.LspActionRepository;
import ch.veltavan.ivy.lsp.common.protocol.EditorFileContent;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServer;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

/**
 * Server of one form editor connection. The clients are also registered per form they opened, so
 * the designer and the web IDE can reach the editors of a form (e.g. to select an element).
 */
public class DefaultFormServer implements EditorServer
{
  /**
   * Path of the endpoint and key of the action handlers.
   */
  public static final String IVY_FORM_LSP = "/ivy-form-lsp";

  private static final Logger LOGGER = Logger.getLogger(DefaultFormServer.class);
  private static final Map<FormContext, Set<FormClient>> CLIENTS = new ConcurrentHashMap<>();
  private static final long WAIT_FOR_CLIENT_MILLIS = 10_000;
  private static final long POLL_MILLIS = 100;

  private FormClient client;

  public void connect(FormClient formClient)
  {
    this.client = formClient;
  }

  /**
   * Removes the client of this connection from every form it was registered for.
   */
  public void disconnect()
  {
    var formClient = client;
    if (formClient == null)
    {
      return;
    }
    CLIENTS.keySet().forEach(key -> CLIENTS.computeIfPresent(key, (k, clients) -> {
      clients.remove(formClient);
      return clients.isEmpty() ? null : clients;
    }));
    client = null;
  }

  @JsonRequest
  public CompletableFuture<FormEditorData> data(FormContext context)
  {
    var selection = FormSelection.of(context);
    register(selection.realContext());
    return CompletableFuture.supplyAsync(() -> FormDataIO.supplyData(selection));
  }

  @JsonRequest
  public CompletableFuture<EditorFileContent> saveData(FormSaveDataArgs params)
  {
    var selection = FormSelection.of(params.getContext());
    return CompletableFuture.supplyAsync(
            () -> FormDataIO.supplySaveData(selection, params.getData(), params.directSave()));
  }

  @JsonRequest
  public CompletableFuture<List<ValidationResult>> validate(FormContext context)
  {
    var selection = FormSelection.of(context);
    return CompletableFuture.supplyAsync(() -> new FormEditorValidator().validate(selection));
  }

  @JsonDelegate
  public FormMeta meta()
  {
    return new DefaultMeta();
  }

  /**
   * A notification: an unknown action id can only be logged.
   */
  @JsonNotification
  public void action(FormActionArgs args)
  {
    var handler = LspActionRepository.of(IVY_FORM_LSP).forKindId(args.actionId());
    if (handler.isEmpty())
    {
      LOGGER.warn("No handler found for action: " + args.actionId());
      return;
    }
    handler.get().execute(new ActionContext(args.context(), args.payload()));
  }

  private void register(FormContext context)
  {
    var formClient = client;
    if (formClient != null)
    {
      CLIENTS.compute(context, (c, clients) -> {
        Set<FormClient> set = clients == null ? ConcurrentHashMap.newKeySet() : clients;
        set.add(formClient);
        return set;
      });
    }
  }

  /**
   * The clients that have the form open; empty when none.
   */
  public static Optional<Set<FormClient>> getClients(FormContext context)
  {
    return Optional.ofNullable(CLIENTS.get(context)).filter(clients -> !clients.isEmpty());
  }

  /**
   * Waits (at most 10 seconds) until a client has opened the form; empty when none came.
   */
  public static Optional<Set<FormClient>> waitUntilClient(FormContext context)
  {
    long end = System.currentTimeMillis() + WAIT_FOR_CLIENT_MILLIS;
    var clients = getClients(context);
    while (clients.isEmpty() && System.currentTimeMillis() < end)
    {
      try
      {
        Thread.sleep(POLL_MILLIS);
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
        return Optional.empty();
      }
      clients = getClients(context);
    }
    return clients;
  }
}
