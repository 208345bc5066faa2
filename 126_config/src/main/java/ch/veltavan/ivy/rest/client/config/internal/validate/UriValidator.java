/*
 * Checks the syntax of a REST client URI by filling its JAX-RS templates and parsing the result
 * with java.net.URI. A syntax error becomes a warning that reports its index.
 */
package ch.veltavan.ivy.rest.client.config.internal.validate;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.rest.client.config.JaxRsUri;

import java.net.URI;
import java.net.URISyntaxException;

class UriValidator {

  static IvyValidationMessage validate(String clientUri, IvyValidationResult result) {
    try {
      // Templates are filled before parsing, because raw template braces are illegal characters
      // for java.net.URI.
      String cleanUri = new JaxRsUri(clientUri).fillTemplates('a');
      new URI(cleanUri);
      return null;
    } catch(URISyntaxException ex) {
      return result.addValidationWarning("The rest client URI ''{0}'' is invalid. Syntax error at position ''{1}''", clientUri, ex.getIndex());
    }
  }
}
