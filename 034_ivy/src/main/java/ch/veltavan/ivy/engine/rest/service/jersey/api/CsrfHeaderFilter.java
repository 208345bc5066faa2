/*
 * Adds a required string request header to every operation of an OpenAPI path item whose HTTP
 * method is not GET, OPTIONS or HEAD, but only while CSRF protection is switched on in the REST
 * core settings. The header parameter is built once when the class loads, and that same instance
 * is attached to each modifying operation. The result tells the caller whether anything changed:
 * it holds the same path item, now enriched, or is empty when protection is off or the path has
 * only read-only methods.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.api;

import static io.swagger.v3.oas.models.PathItem.HttpMethod.GET;
import static io.swagger.v3.oas.models.PathItem.HttpMethod.HEAD;
import static io.swagger.v3.oas.models.PathItem.HttpMethod.OPTIONS;

import ch.veltavan.ivy.engine.rest.service.jersey.RestCoreClasses;

import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.PathItem.HttpMethod;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

class CsrfHeaderFilter {

  private static Parameter CSRF_HEADER = createCsrfParam();

  /**
   * Read-only methods; operations under any other method, such as POST, PUT or DELETE, receive the
   * header.
   */
  private static EnumSet<HttpMethod> UNPROTECTED = EnumSet.of(GET, OPTIONS, HEAD);

  static Optional<PathItem> enrichCSRFheader(PathItem pathItem) {
    if (!RestCoreClasses.isCsrfProtectionEnabled())
    {
      return Optional.empty();
    }
    // Example: a path with GET and POST gets the header on POST only and comes back present, while
    // a path with only GET yields an empty result and stays untouched.
    List<Operation> modifierOps = getModifierOps(pathItem);
    if (!modifierOps.isEmpty()) {
      modifierOps.forEach(op -> op.addParametersItem(CSRF_HEADER));
      return Optional.of(pathItem);
    }
    return Optional.empty();
  }

  private static List<Operation> getModifierOps(PathItem pathItem) {
    Map<HttpMethod, Operation> methodToOps = pathItem.readOperationsMap();
    // A null map is handled like a path without operations, so the result is empty.
    if (methodToOps == null) {
      return Collections.emptyList();
    }
    return methodToOps.entrySet().stream()
            .filter(entry -> !UNPROTECTED.contains(entry.getKey()))
            .map(Entry::getValue)
            .collect(Collectors.toList());
  }

  private static Parameter createCsrfParam() {
    var csrfHeader = new Parameter();
    csrfHeader.setIn("header");
    csrfHeader.setName("X-Requested-By");
    csrfHeader.required(true);
    csrfHeader.setSchema(new StringSchema());
    csrfHeader.setExample("ivy");
    return csrfHeader;
  }
}
