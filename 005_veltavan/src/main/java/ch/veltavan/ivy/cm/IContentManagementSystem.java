package ch.veltavan.ivy.cm;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.locale.LocaleRepository;
import ch.veltavan.ivy.language.LanguageConfigurator;
import ch.veltavan.ivy.lookup.restricted.IProjectManager;
import ch.veltavan.ivy.server.internal.LegacyContentManagementImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Public facade that adds string lookups by URI on top of ContentManagementSystem.
 */
@PublicAPI
public interface IContentManagementSystem extends ContentManagementSystem, IProjectManager
{
  @PublicAPI
  String co(String uri, List<Object> params);
  @PublicAPI
  String coLocale(String uri, Locale locale);
  @PublicAPI
  String coLocale(String uri, String locale);
  @PublicAPI
  String co(String uri);
  @PublicAPI
  String cr(String uri);

  void addListener(ContentManagementEventListener listener);

  void removeListener(ContentManagementEventListener listener);

  /**
   * @deprecated use {@link #get(String)} instead
   */
  @Deprecated(since="9.4", forRemoval = true)
  default IContentObject findContentObject(String uri)
  {
    return (IContentObject)get(uri).orElse(null);
  }

  /**
   * @deprecated use {@link #get(String)} instead
   */
  @Deprecated(since="9.4", forRemoval = true)
  default IContentObject getContentObject(String uri)
  {
    return findContentObject(uri);
  }

  /**
   * @deprecated use {@link #root()} instead
   */
  @Deprecated(since="9.4", forRemoval = true)
  default IContentObject getRootContentObject()
  {
    return (IContentObject)root();
  }

  /**
   * The value of the content object in the locale; the default language if the locale is null.
   * @deprecated use {@link #get(String)} then {@link ContentObject#value()} instead
   */
  @Deprecated(since="9.4", forRemoval = true)
  default IContentObjectValue findContentObjectValue(String uri, Locale locale)
  {
    Locale valueLocale = locale == null ? getDefaultLanguage() : locale;
    return (IContentObjectValue)get(uri).map(co -> co.value().get(valueLocale)).orElse(null);
  }

  /**
   * @deprecated use {@link #locales()} instead
   */
  @Deprecated(since="9.4", forRemoval = true)
  default List<Locale> getSupportedLanguages()
  {
    return new ArrayList<>(locales());
  }

  /**
   * @deprecated use {@link LocaleRepository#add(Set)} instead
   */
  @Deprecated(since="9.4", forRemoval = true)
  default void addSupportedLanguage(Locale language)
  {
    LocaleRepository.of(this).add(Set.of(language));
  }

  /**
   * The content language of the application the content management system belongs to; English
   * without an application.
   */
  @Deprecated(since="9.4", forRemoval = true)
  default Locale getDefaultLanguage()
  {
    var project = ContentManagementManager.project(this);
    var app = project == null ? ContentManagementManager.app(this) : project.app();
    return app == null ? Locale.ENGLISH : new LanguageConfigurator(app.securityContext()).content();
  }

  /**
   * The page layout of pages that configure none (LayoutAndStyleFinder); null: the content management system of a
   * project's files holds no default, the data that held one (ContentManagementSystemData) belongs to the older
   * content store, whose cms.meta and page and layout objects the project conversion to this one deletes.
   */
  default IContentObject getDefaultPageLayout()
  {
    return null;
  }

  /**
   * The page style sheet of pages that configure none; null like {@link #getDefaultPageLayout()}.
   */
  default IContentObject getDefaultPageStyleSheet()
  {
    return null;
  }

  /**
   * The content management system itself identifies it; equal systems share one root folder.
   */
  @Deprecated(since="9.4", forRemoval = true)
  default Object getIdentifier()
  {
    return this;
  }

  @Deprecated(since="9.4", forRemoval = true)
  default IProcessModelVersion getProcessModelVersion()
  {
    return IProcessModelVersion.of(ContentManagementManager.projectModel(this));
  }

  @Override
  default IProject getProject()
  {
    var pmv = getProcessModelVersion();
    return pmv == null ? null : pmv.getEclipseProject();
  }

  @Deprecated(since="9.4", forRemoval = true)
  default IContentManagement getContentManagement()
  {
    return LegacyContentManagementImpl.INSTANCE;
  }
}
