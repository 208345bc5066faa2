/*
 * Asks each registered ApiDocService extension in turn and returns the first non-null answer, or
 * an empty string when none answers.
 */
package ch.veltavan.ivy.inscription.lsp.meta.scripting;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Objects;

public class ApiDocServices {

  public static String resolve(ApiDocService.ProjectDocItem item) {
    return IIvyExtensionPointManager.instance().getExtensions(ApiDocService.class).stream()
        .map(impl -> impl.resolve(item))
        .filter(Objects::nonNull)
        .findFirst().orElse("");
  }
}
