/*
 * Factories for the value objects handed to providers. Translate carries the source and target
 * locale, and Source carries a document's file name and stream.
 */
package ch.veltavan.ivy.translation.service.spi;

import ch.veltavan.ivy.translation.service.spi.impl.TranslationServiceDataImpl;

import java.io.InputStream;
import java.util.Locale;

public interface TranslationServiceData {

  static Translate translate(Locale from, Locale to){
    return new TranslationServiceDataImpl.TranslateImpl(from, to);
  }

  static Source source(String fileName, InputStream in) {
    return new TranslationServiceDataImpl.SourceImpl(fileName, in);
  }

  public interface Translate {

    Locale from();

    Locale to();
  }

  public interface Source {

    String fileName();
    InputStream in();
  }
}
