package ch.veltavan.ivy.configuration.restricted;

import java.text.Normalizer;

/**
 * Remove 'special' characters from config key-names serialization. <br>
 * Source keys can have the human readable names like
 *
 * <pre>Databases</pre> and <pre>Business: CSS</pre>
 * <p>
 * They are going to be sanitized to <pre>Business-CSS</pre> for yaml files.
 */
public interface ConfigKeySanitizer {

  static String sanitize(String input) {
    // Trim first so that outer spaces don't turn into hyphens.
    input = input.trim();
    input = input.replace(" ", "-");
    // NFKD splits accented letters into base letter plus mark, and the filter then drops the mark.
    // "é" becomes "e", and "Business: CSS" becomes "Business-CSS".
    input = Normalizer.normalize(input, Normalizer.Form.NFKD);
    return input.replaceAll("[^a-zA-Z0-9-_]+", "");
  }

}
