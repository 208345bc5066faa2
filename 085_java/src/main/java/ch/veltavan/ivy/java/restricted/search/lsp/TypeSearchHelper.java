/*
 * Adapts JDT type search results into the scripting layer's JavaType for a type-search request,
 * capping the count at the request's limit and dropping duplicates.
 */
package ch.veltavan.ivy.java.restricted.search.lsp;

import ch.veltavan.ivy.java.restricted.search.JdtTypeSearch;
import ch.veltavan.ivy.scripting.types.lsp.meta.JavaType;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Optional;

public class TypeSearchHelper {

  private static final Logger LOGGER = Logger.getLogger(TypeSearchHelper.class);

  public static List<JavaType> search(TypeSearchRequest<?> context, Optional<JdtTypeSearch> types) {
    // Callers pass the result of JdtTypeSearch.of, which is empty outside a running JDT.
    if (types.isEmpty()) {
      return List.of();
    }

    try {
      return types.get().search(context.getType()).stream()
              .map(java -> new JavaType(
                              java.name(),
                              java.pkgName(),
                              java.fqName()))
              .limit(context.getLimit())
              .distinct()
              .toList();
    } catch (Exception e) {
      // Any failure is logged at info level and turns into an empty result.
      LOGGER.info(e);
    }
    return List.of();
  }
}
