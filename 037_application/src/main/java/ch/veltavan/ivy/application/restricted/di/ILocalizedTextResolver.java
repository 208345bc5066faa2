package ch.veltavan.ivy.application.restricted.di;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.internal.di.EmptyLocalizedTextResolver;

import java.util.List;
import java.util.Locale;

/**
 * resolves localized text for a preconfigured localized resources directory
 * 
 */
public interface ILocalizedTextResolver
{
  /** {@link ILocalizedTextResolver} that resolves nothing */
  static ILocalizedTextResolver EMPTY = EmptyLocalizedTextResolver.INSTANCE;
  
  /**
   * creates a resolver for given directory
   * 
   * @param resourceDirectory directory containing localized resources
   * @param pmv to access resources for
   * @return resolver instance
   */
  static ILocalizedTextResolver createFor(String resourceDirectory, IProcessModelVersion pmv)
  {
    // The factory is fetched from the global injector on every call, so a binding for it must
    // exist there.
    ILocalizedTextResolverFactory factory = DiCore.getGlobalInjector().getInstance(ILocalizedTextResolverFactory.class);
    // Directory and PMV are passed on unchanged. What the resolver does is decided only by the
    // bound factory.
    return factory.createFor(resourceDirectory, pmv);
  }
  
  /**
   * resolves localized text in given directory
   * 
   * @param localizedFileName name of localized resource file in directory
   * @param locale locale to resolve localization for
   * @return localized text or {@code null} if unavailable
   */
  String getLocalizedText(String localizedFileName, Locale locale);
  
  /**
   * finds names of text resources with given prefix
   * 
   * @param namePrefix resource names must start with
   * @return resources with prefix
   */
  List<String> getLocalizedTextNames(String namePrefix);
  
  /**
   * makes path absolute according to this resource root
   * 
   * @param relativePath path relative to this root
   * @return absolute path not relative to this root
   */
  String getAbsolutePath(String relativePath);
}
