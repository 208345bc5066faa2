/*
 * Checks that the header list offered by the REST meta data omits Accept. The configurator's known
 * HTTP headers, called with an empty Optional, must still include it.
 */
package ch.veltavan.ivy.inscription.lsp.meta.rest.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class DefaultRestMetaTest
{
  @Test
  void headersLeaveAcceptInTheKnownHttpHeaders() throws Exception
  {
    var headers = new DefaultRestMeta().headers().get();

    assertFalse(headers.contains("Accept"), headers.toString());
    assertTrue(RestClientCallConfigurator.knownHttpHeaders(Optional.empty()).contains("Accept"));
  }
}
