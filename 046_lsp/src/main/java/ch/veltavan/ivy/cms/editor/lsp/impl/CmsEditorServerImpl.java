/*
 * Serves the CMS editor's JSON-RPC requests by delegating each one to CmsDataIO, CmsLocaleIO or
 * CmsTranslation. Every CMS request goes through executeFunction. That method resolves the context
 * to a process model version, obtains the application's system-user session, and runs the work
 * asynchronously bound to that version and session. If the CMS cannot be resolved, or the work
 * yields null, the future completes with a per-request default. Action notifications are
 * dispatched to handlers registered under the CMS editor key.
 */
package ch.veltavan.ivy.cms.editor.lsp.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cms.editor.lsp.CmsEditorServer;
import ch.veltavan.ivy.cms.editor.lsp.CmsSelection;
import ch.veltavan.ivy.cms.editor.lsp.locale.CmsLocaleIO;
import ch.veltavan.ivy.cms.editor.lsp.meta.CmsMeta;
import ch.veltavan.ivy.cms.editor.lsp.meta.impl.CmsMetaImpl;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsActionArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsAddLocalesArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsArgs;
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
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsStringDataObject;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsTranslationResponse;
import ch.veltavan.ivy.cms.editor.lsp.translate.CmsTranslation;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.lsp.common.action.LspActionHandler;
import ch.veltavan.ivy.lsp.common.action.LspActionRepository;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcDiscoverable;
import ch.veltavan.ivy.lsp.websocket.openrpc.OpenRpcResource;
import ch.veltavan.ivy.request.async.IvyAsyncExecutor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.translation.service.TranslationService;
import ch.veltavan.log.Logger;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public class CmsEditorServerImpl implements CmsEditorServer, OpenRpcDiscoverable
{

  private static final Logger LOGGER = Logger.getLogger(CmsEditorServerImpl.class);

  /**
   * The translation flag is read on the calling thread; the future only wraps the result.
   */
  @Override
  public CompletableFuture<CmsInitializeResult> initialize(CmsEditorDataContext context)
  {
    boolean translationServiceEnabled = TranslationService.isDefaultServiceEnabled();
    return CompletableFuture
            .supplyAsync(() -> new CmsInitializeResult(new CmsInitializeResult.Capabilities(translationServiceEnabled)));
  }

  @Override
  public CompletableFuture<CmsData> data(CmsDataArgs args)
  {
    // Uses the context-aware overload because CmsData echoes the context, which CmsSelection may
    // have filled in with application and version names.
    return executeFunction(args.context(),
            (cms, context) -> CmsDataIO.supplyData(cms, context, args.languageTags()),
            CmsData.UNDEFINED);
  }

  @Override
  public CompletableFuture<Void> createString(CmsCreateStringArgs args)
  {
    return executeConsumer(args, cms -> CmsDataIO.createString(cms, args.contentObject()));
  }

  @Override
  public CompletableFuture<Void> createFile(CmsCreateFileArgs args)
  {
    return executeConsumer(args, cms -> CmsDataIO.createFile(cms, args.contentObject()));
  }

  @Override
  public CompletableFuture<CmsDataObject> read(CmsReadArgs args)
  {
    // A missing URI yields null from CmsDataIO.read, which becomes CmsStringDataObject.UNDEFINED.
    return executeFunction(args, cms -> CmsDataIO.read(cms, args.uri()), CmsStringDataObject.UNDEFINED);
  }

  @Override
  public CompletableFuture<Void> updateStringValues(CmsUpdateValuesArgs args)
  {
    return executeConsumer(args, cms -> CmsDataIO.updateStringValues(cms, args.updateRequests()));

  }

  @Override
  public CompletableFuture<Void> updateFileValues(CmsUpdateValuesArgs args)
  {
    return executeConsumer(args, cms -> CmsDataIO.updateFileValues(cms, args.updateRequests()));
  }

  @Override
  public CompletableFuture<Void> deleteValue(CmsDeleteValueArgs args)
  {
    return executeConsumer(args, cms -> CmsDataIO.deleteValue(cms, args.deleteRequest()));
  }

  @Override
  public CompletableFuture<Void> delete(CmsDeleteArgs args)
  {
    return executeConsumer(args, cms -> CmsDataIO.delete(cms, args.uris()));
  }

  @Override
  public CompletableFuture<Void> addLocales(CmsAddLocalesArgs args)
  {
    return executeConsumer(args, cms -> CmsLocaleIO.addLocales(cms, args.locales()));
  }

  @Override
  public CompletableFuture<Void> removeLocales(CmsRemoveLocalesArgs args)
  {
    return executeConsumer(args, cms -> CmsLocaleIO.removeLocales(cms, args.locales()));
  }

  @Override
  public CompletableFuture<List<CmsTranslationResponse>> translate(CmsTranslationArgs args)
  {
    // The default translation service is fetched on the calling thread, before the CMS work is
    // scheduled.
    TranslationService translationService = TranslationService.defaultService();
    return executeFunction(args,
            cms -> CmsTranslation.translate(cms, args.translationRequest(), translationService), List.of());
  }

  @Override
  public CmsMeta meta()
  {
    // A new CmsMetaImpl is created on each call.
    return new CmsMetaImpl();
  }

  @Override
  public void action(CmsActionArgs args)
  {
    // An unknown action id is only logged as a warning; since this is a notification, there is no
    // response to fail.
    Optional<LspActionHandler> handler = LspActionRepository.of(IVY_CMS_LSP).forKindId(args.actionId());
    if (handler.isEmpty())
    {
      LOGGER.warn("No handler found for action: " + args.actionId());
      return;
    }
    handler.get().execute(new ActionContext(args.context(), args.payload()));
  }

  @Override
  public CompletableFuture<JsonElement> discover()
  {
    // Loads the OpenRPC description from the cms.json resource located next to this class.
    return CompletableFuture.supplyAsync(() -> OpenRpcResource.load(getClass(), "cms.json"));
  }

  /**
   * The wrapped consumer returns null and the default is null, so the future completes with null
   * once the work is done.
   */
  public static CompletableFuture<Void> executeConsumer(CmsArgs args, Consumer<ContentManagementSystem> consumer)
  {
    return executeFunction(args, cms -> {
      consumer.accept(cms);
      return null;
    }, null);
  }

  public static <R> CompletableFuture<R> executeFunction(CmsArgs args, Function<ContentManagementSystem, R> function,
          R defaultValue)
  {
    // Drops the resolved context for functions that only need the CMS.
    return executeFunction(args.context(), (cms, context) -> function.apply(cms), defaultValue);
  }

  public static <R> CompletableFuture<R> executeFunction(CmsEditorDataContext context,
          BiFunction<ContentManagementSystem, CmsEditorDataContext, R> function, R defaultValue)
  {
    // Selection and session are resolved on the caller's thread. A context that resolves no
    // process model version therefore makes get() throw NoSuchElementException here, before any
    // future exists.
    CmsSelection selection = CmsSelection.of(context);
    IProcessModelVersion pmv = selection.pmv().get();
    // The application's system-user session is looked up under Sudo, and the work below runs as
    // that session.
    ISession session = Sudo.get(() -> pmv.getApplication().getSecurityContext().sessions().systemUser());

    return IvyAsyncExecutor.create()
            .pmv(pmv)
            .session(session)
            .get(() -> {
              var cms = selection.cms().orElse(null);
              if (cms == null)
              {
                return defaultValue;
              }
              // selection.context() is passed instead of the original, so functions see the
              // application and version names filled in by CmsSelection.
              var result = function.apply(cms, selection.context());
              return result == null ? defaultValue : result;
            });
  }
}
