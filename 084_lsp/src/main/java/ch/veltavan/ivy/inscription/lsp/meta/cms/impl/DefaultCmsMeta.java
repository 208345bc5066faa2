/*
 * Serves the meta/cms requests. tree turns the request context into an optional project model and
 * builds the content object tree asynchronously. newCmsString runs a function registered under the
 * kind id newCmsString, obtained from a repository that is fetched again on every call. The only
 * field is the static logger, so calls share no mutable state here.
 */
package ch.veltavan.ivy.inscription.lsp.meta.cms.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.exec.lsp.meta.CmsMetaHelper;
import ch.veltavan.ivy.cm.exec.lsp.meta.ContentObject;
import ch.veltavan.ivy.inscription.lsp.meta.cms.CmsMeta;
import ch.veltavan.ivy.inscription.lsp.meta.cms.CmsMetaRequest;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.InscriptionSelection;
import ch.veltavan.ivy.lsp.common.function.FunctionContext;
import ch.veltavan.ivy.lsp.common.function.LspFunctionRepository;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DefaultCmsMeta implements CmsMeta {

  private static final Logger LOGGER = Logger.getLogger(DefaultCmsMeta.class);

  @Override
  public CompletableFuture<List<ContentObject>> tree(CmsMetaRequest request) {
    // The selection is resolved on the calling thread, and only the tree building runs on the
    // default async pool.
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> {
      // A selection without a project stays an empty Optional through both map steps and is handed
      // to the helper unchanged instead of being rejected.
      return CmsMetaHelper.getCmsContentObjectTree(selection.project().map(Project::of).map(Project::model), request.isRequiredProjects());
    });
  }

  @Override
  public CompletableFuture<Void> newCmsString(NewCmsStringRequest request) {
    // The handler is looked up on every call by kind id. If none is registered, a warning is
    // logged and the caller gets a failed future.
    var handler = handlers().forKindId("newCmsString");
    if (handler.isEmpty()) {
      LOGGER.warn("No function found for id: newCmsString");
      return CompletableFuture.failedFuture(new IllegalStateException("No function found for id: newCmsString"));
    }

    // The handler is found before this point, so a missing function fails fast without any context
    // being built.
    var selection = InscriptionSelection.of(request.context());
    var ctxt =
            new FunctionContext(selection.project(), selection.rdm(), request.parentUri());

    // The cast means the function must return null or a Void. Any other result fails the future
    // with a ClassCastException on the async thread.
    return CompletableFuture.supplyAsync(() -> (Void) handler.get().run(ctxt));
  }

  /**
   * Each call obtains the repository for this fixed path anew, so nothing is cached in this class.
   */
  private LspFunctionRepository handlers() {
    return LspFunctionRepository.of("/ivy-inscription-lsp");
  }

}
