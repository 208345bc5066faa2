/*
 * A do-nothing resolver used when no CMS is available. It finds no text and no names, and passes
 * paths through unchanged. It is a single shared instance behind a private constructor.
 */
package ch.veltavan.ivy.cm.exec.resolver.impl;

import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;

import java.util.List;
import java.util.Locale;

public class EmptyLocalizedTextResolver implements LocalizedTextResolver {

  public static final LocalizedTextResolver INSTANCE = new EmptyLocalizedTextResolver();

  private EmptyLocalizedTextResolver() {}

  @Override
  public String getLocalizedText(String path, Locale locale) {
    return "";
  }

  @Override
  public List<String> getLocalizedTextNames(String path) {
    return List.of();
  }

  @Override
  public String getAbsolutePath(String path) {
    // There is no base path, so the path is returned just as given.
    return path;
  }

}
