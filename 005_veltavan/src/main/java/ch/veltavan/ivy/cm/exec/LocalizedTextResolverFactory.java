/*
 * Creates resolvers that look up localized texts in a process model version's content management
 * system, keyed by paths under a normalized base path. When the version has no system, a no-op
 * resolver answers every lookup with an empty text or an empty name list. Lookups run inside a
 * process model version context and a session. When no context or no current session is active,
 * the resolver sets up its own version or the application's system user session before reading the
 * content.
 */
package ch.veltavan.ivy.cm.exec;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolverFactory;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.di.SessionContext;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 * The factory for ILocalizedTextResolver instances.
 */
@SuppressWarnings("restriction")
public class LocalizedTextResolverFactory implements ILocalizedTextResolverFactory{

  @Override
  public ILocalizedTextResolver createFor(String basePath, IProcessModelVersion pmv) {
    ContentManagementSystem cms = ContentManagementManager.instance().cms(pmv);
    if (cms == null) {
      return new Noop(basePath);
    }
    return new LocalizedTextResolver(basePath, pmv, cms);
  }

  private class LocalizedTextResolver implements ILocalizedTextResolver {

    private final String basePath;
    private final IProcessModelVersion pmv;
    private final ContentManagementSystem cms;

    LocalizedTextResolver(String basePath, IProcessModelVersion pmv, ContentManagementSystem cms) {
      API.checkParameterNotNull(cms, "cms");
      // Normalized once so getAbsolutePath can simply concatenate: " cms/texts " becomes
      // "/cms/texts/", and key "title" then yields "/cms/texts/title".
      this.basePath = prepareBasePath(basePath);
      this.pmv = pmv;
      this.cms = cms;
    }

    @Override
    public String getLocalizedText(String key, Locale locale) {
      // An already active version context is reused; otherwise this resolver's own version is made
      // current for the lookup.
      if (IProcessModelVersion.current() != null) {
        return getLocalizedTextInPmvContext(key, locale);
      }
      return new ProcessModelVersionContext(pmv).getInContext(() -> getLocalizedTextInPmvContext(key, locale));
    }

    private String getLocalizedTextInPmvContext(String key, Locale locale) {
      if (hasCurrentSession()) {
        return getLocalizedTextForCurrentSession(key, locale);
      }
      return getLocalizedTextForSystemSession(key, locale);
    }

    @Override
    public List<String> getLocalizedTextNames(String key) {
      // Names are those of the direct children of the object at the absolute path; a missing
      // object gives an empty list.
      Supplier<List<String>> names = () -> ContentManagement.of(cms).findObject(getAbsolutePath(key))
          .map(co -> co.children().stream().map(ContentObject::name).toList()).orElseGet(List::of);
      return IProcessModelVersion.current() != null ? names.get() : new ProcessModelVersionContext(pmv).getInContext(names);
    }

    @Override
    public String getAbsolutePath(String key) {
      return basePath + key;
    }

    private boolean hasCurrentSession() {
      if (ISession.current() != null) {
        return true;
      }
      return false;
    }

    private String getLocalizedTextForCurrentSession(String key, Locale locale) {
      String absolutePath = getAbsolutePath(key);
      // A path with no content object returns an empty text before either lookup is tried.
      if (ContentManagement.of(cms).findObject(absolutePath).isEmpty()) {
        return "";
      }
      // A null locale calls co with only the path; otherwise coLocale also receives the locale.
      if (locale == null) {
        return IContentManagementSystem.class.cast(cms).co(absolutePath);
      }
      return IContentManagementSystem.class.cast(cms).coLocale(absolutePath, locale);
    }

    private String getLocalizedTextForSystemSession(String key, Locale locale) {
      // Without a current session, the lookup runs as the system user of the version's application
      // security context.
      ISession systemSession = pmv.getApplication().getSecurityContext().sessions().systemUser();
      return new SessionContext(systemSession).getInContext(() -> getLocalizedTextForCurrentSession(key, locale));
    }
  }

  private static String prepareBasePath(String basePath) {
    basePath = StringUtils.trimToEmpty(basePath);
    basePath = StringUtils.prependIfMissing(basePath, "/");
    // Null or blank input ends up as "/", so absolute paths are then "/" followed by the key.
    return StringUtils.appendIfMissing(basePath, "/");
  }

  private static final class Noop implements ILocalizedTextResolver {

    private final String basePath;

    private Noop(String basePath) {
      // Normalizes basePath the same way LocalizedTextResolver does.
      this.basePath = prepareBasePath(basePath);
    }

    @Override
    public String getLocalizedText(String key, Locale locale) {
      return "";
    }

    @Override
    public List<String> getLocalizedTextNames(String key) {
      return List.of();
    }

    @Override
    public String getAbsolutePath(String key) {
      return basePath + key;
    }
  }

}
