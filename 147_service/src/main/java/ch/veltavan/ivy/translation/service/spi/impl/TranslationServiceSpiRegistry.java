/*
 * Lists the translation service providers registered as extensions and looks one up by id.
 */
package ch.veltavan.ivy.translation.service.spi.impl;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceSpi;

import java.util.List;
import java.util.Optional;

public interface TranslationServiceSpiRegistry {

  static List<TranslationServiceSpi> all()
  {
    return IIvyExtensionPointManager.instance().getExtensions(TranslationServiceSpi.class);
  }

  static Optional<TranslationServiceSpi> find(String service)
  {
    // The extension manager is queried again on each call. If ids repeat, any match may be
    // returned, and no match gives empty.
    return all().stream()
            .filter(spi -> spi.id().equals(service))
            .findAny();
  }

}
