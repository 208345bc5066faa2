/*
 * Gathers the function handlers, registered as extensions, that accept one endpoint, and finds one
 * by kind id.
 */
package ch.veltavan.ivy.lsp.common.function;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.Optional;

public record LspFunctionRepository(List<LspFunctionHandler<?>> handlers) {

  /**
   * The first match in extension order wins; an unknown id gives an empty Optional.
   */
  public Optional<LspFunctionHandler<?>> forKindId(String id) {
    return handlers.stream()
            .filter(h -> h.kindId().equals(id))
            .findFirst();
  }

  public static LspFunctionRepository of(String endpoint) {
    var handlers = IIvyExtensionPointManager.instance()
            .getExtensions(LspFunctionHandler.class)
            .stream()
            .filter(h -> h.canHandle(endpoint))
            .toList();
    // The raw cast only retypes the list as wildcard-typed handlers; the elements are unchanged.
    return new LspFunctionRepository((List) handlers);
  }
}
