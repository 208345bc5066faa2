package ch.veltavan.ivy.cm.exec.resolver;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.exec.resolver.impl.EmptyLocalizedTextResolver;
import ch.veltavan.ivy.cm.exec.resolver.impl.LocalizedTextResolverImpl;

import java.util.List;
import java.util.Locale;

public interface LocalizedTextResolver {
  /**
   * Null-object resolver: empty texts, no names, paths returned unchanged.
   */
  public static final LocalizedTextResolver EMPTY = EmptyLocalizedTextResolver.INSTANCE;

  /**
   * Yields EMPTY instead of failing when the project's model has no CMS.
   */
  public static LocalizedTextResolver createFor(String basePath, Project project) {
    ContentManagementSystem cms = ContentManagementManager.instance().cms(project.model());
    if (cms == null) {
      return EMPTY;
    }
    return new LocalizedTextResolverImpl(basePath, project, cms);
  }

  /**
   * Returns the localized text for the given path and for the given locale.
   *
   * @param path path to a label
   * @param locale locale of a label
   * @return localized text of a label, empty string if not found
   */
  String getLocalizedText(String path, Locale locale);

  /**
   * Returns the names of localized labels for the given path. Only direct children in the specified path will be
   * considered.
   *
   * @param path path to a label
   * @return names of available localized labels for given path, empty list if none were found
   */
  List<String> getLocalizedTextNames(String path);

  /**
   * Returns the absolute CM path for a given path.
   *
   * @param path path to a label
   * @return absolute path to a label in CM
   */
  String getAbsolutePath(String path);
}
