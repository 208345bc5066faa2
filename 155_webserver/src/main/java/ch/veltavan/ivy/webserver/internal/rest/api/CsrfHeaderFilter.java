/*
 * Adds a required X-Requested-By header parameter to the operations of an OpenAPI path item that
 * can change state, so generated docs and clients send the header while CSRF protection is on.
 * enrichCSRFheader first checks the global switch. It then collects each operation whose HTTP
 * method is not GET, OPTIONS or HEAD and mutates those operations in place.
 */
package ch.veltavan.ivy.webserver.internal.rest.api;

import static io.swagger.v3.oas.models.PathItem.HttpMethod.GET;
import static io.swagger.v3.oas.models.PathItem.HttpMethod.HEAD;
import static io.swagger.v3.oas.models.PathItem.HttpMethod.OPTIONS;

import ch.veltavan.ivy.webserver.internal.rest.RestCoreClasses;

import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.PathItem.HttpMethod;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

class CsrfHeaderFilter {

  /**
   * One parameter instance, built once when the class loads, is attached to every matching
   * operation.
   */
  private static Parameter CSRF_HEADER = createCsrfParam();    
  private static EnumSet<HttpMethod> UNPROTECTED = 
          EnumSet.of(GET, OPTIONS, HEAD);

  static Optional<PathItem> enrichCSRFheader(PathItem pathItem) {
    if (!RestCoreClasses.isCsrfProtectionEnabled()) {
      return Optional.empty();
    }
    List<Operation> modifierOps = getModifierOps(pathItem);
    // An empty result means the item was left unchanged; for an item with GET and POST, only the
    // POST operation gains the header and the item is returned.
    if (modifierOps.isEmpty()) {
      return Optional.empty();
    }
    modifierOps.forEach(op -> op.addParametersItem(CSRF_HEADER)); 
    return Optional.of(pathItem);
  }

  private static List<Operation> getModifierOps(PathItem pathItem) {
    Map<HttpMethod, Operation> methodToOps = pathItem.readOperationsMap();
    if (methodToOps == null) {
      return Collections.emptyList();
    }
    return methodToOps.entrySet().stream()
            .filter(entry -> !UNPROTECTED.contains(entry.getKey()))
            .map(entry -> entry.getValue())
            .collect(Collectors.toList());    
  }

  private static Parameter createCsrfParam() {
    Parameter csrfHeader = new Parameter();
    csrfHeader.setIn("header");
    csrfHeader.setName("X-Requested-By");
    csrfHeader.required(true);
    csrfHeader.setSchema(new StringSchema());
    csrfHeader.setExample("ivy");
    return csrfHeader;
  }
}
