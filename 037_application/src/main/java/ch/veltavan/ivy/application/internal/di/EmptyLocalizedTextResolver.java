/*
 * A shared, stateless ILocalizedTextResolver that resolves nothing: every lookup gives an empty
 * string and no names, and paths come back unchanged.
 */
package ch.veltavan.ivy.application.internal.di;

import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;

import java.util.List;
import java.util.Locale;

public final class EmptyLocalizedTextResolver implements ILocalizedTextResolver
{
  public static final ILocalizedTextResolver INSTANCE = new EmptyLocalizedTextResolver();

  private EmptyLocalizedTextResolver()
  {
    // a singleton
  }

  @Override
  public String getLocalizedText(String path, Locale locale)
  {
    return "";
  }

  @Override
  public List<String> getLocalizedTextNames(String path)
  {
    return List.of();
  }

  @Override
  public String getAbsolutePath(String path)
  {
    // Paths are treated as already absolute, so input and output are identical.
    return path;
  }
}
