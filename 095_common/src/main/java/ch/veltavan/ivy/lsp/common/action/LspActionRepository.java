/*
 * Holds the action handlers, registered as extensions, that accept one endpoint, and looks one up
 * by kind id.
 */
package ch.veltavan.ivy.lsp.common.action;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.Optional;

public record LspActionRepository(List<LspActionHandler> handlers) {

  /**
   * With duplicate kind ids the first handler in extension order wins; an unknown id gives an
   * empty Optional.
   */
  public Optional<LspActionHandler> forKindId(String id) {
    return handlers.stream()
      .filter(h -> h.kindId().equals(id))
      .findFirst();
  }

  public static LspActionRepository of(String endpoint) {
    var handlers = IIvyExtensionPointManager
            .instance()
            .getExtensions(LspActionHandler.class)
            .stream()
            .filter(h -> h.canHandle(endpoint))
            .toList();
    return new LspActionRepository(handlers);
  }
}
