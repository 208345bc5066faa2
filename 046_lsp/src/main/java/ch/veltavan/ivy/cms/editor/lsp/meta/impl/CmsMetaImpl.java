/*
 * Implements the meta requests by handing each one to shared helpers. supportedLocales lists all
 * content languages asynchronously. The two CMS-specific requests run through
 * CmsEditorServerImpl.executeFunction, each passing an empty collection as the last argument, and
 * use CmsLocaleIO for the locale work.
 */
package ch.veltavan.ivy.cms.editor.lsp.meta.impl;

import ch.veltavan.ivy.cms.editor.lsp.impl.CmsEditorServerImpl;
import ch.veltavan.ivy.cms.editor.lsp.locale.CmsLocaleIO;
import ch.veltavan.ivy.cms.editor.lsp.meta.CmsCountLocaleValuesArgs;
import ch.veltavan.ivy.cms.editor.lsp.meta.CmsMeta;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;
import ch.veltavan.ivy.language.LanguageRepository;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class CmsMetaImpl implements CmsMeta {

  @Override
  public CompletableFuture<Set<String>> supportedLocales() {
    // supplyAsync without an executor runs on the common ForkJoinPool.
    return CompletableFuture.supplyAsync(() -> 
      LanguageRepository.allContentAvailable().stream()
              .map(Locale::toLanguageTag)
              .collect(Collectors.toSet()));
  }

  @Override
  public CompletableFuture<Set<String>> locales(CmsEditorDataContext context) {
    return CmsEditorServerImpl.executeFunction(context, (cms, c) -> {
      return CmsLocaleIO.locales(cms);
    }, Set.of());
  }

  @Override
  public CompletableFuture<Map<String, Long>> countLocaleValues(CmsCountLocaleValuesArgs args) {
    // This overload takes the args object itself, whose context comes through CmsArgs, and its
    // lambda receives only the cms.
    return CmsEditorServerImpl.executeFunction(args, cms -> {
      return CmsLocaleIO.countLocaleValues(cms, args.locales());
    }, Map.of());
  }
}
