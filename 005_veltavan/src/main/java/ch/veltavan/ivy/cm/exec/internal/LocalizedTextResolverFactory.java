/*
 * Resolves localized texts from the content management of a process model version's project by
 * path. The factory looks up the project's content management system and, if there is none, hands
 * out the shared empty resolver. Otherwise the resolver normalizes its base path once and prefixes
 * it to every requested path. Each lookup runs inside a process model version context, and text
 * lookups without an active session run under the application's system user session. Paths without
 * a content object yield an empty string or an empty list.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolverFactory;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.di.SessionContext;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Factory for {@link ILocalizedTextResolver} instances.
 */
public class LocalizedTextResolverFactory implements ILocalizedTextResolverFactory {

  @Override
  public ILocalizedTextResolver createFor(String basePath, IProcessModelVersion pmv) {
    ContentManagementSystem cms = ContentManagementManager.instance().cms(pmv.project());
    // A project without a content management system gets the shared empty resolver instead of
    // null.
    if (cms == null) {
      return ILocalizedTextResolver.EMPTY;
    }
    return new LocalizedTextResolver(basePath, pmv, cms);
  }

  private static class LocalizedTextResolver implements ILocalizedTextResolver {

    private final String basePath;
    private final IProcessModelVersion pmv;
    private final ContentManagementSystem cms;

    LocalizedTextResolver(String basePath, IProcessModelVersion pmv, ContentManagementSystem cms) {
      API.checkParameterNotNull(cms, "cms");
      // Normalizing once lets getAbsolutePath build paths by plain concatenation.
      this.basePath = prepareBasePath(basePath);
      this.pmv = pmv;
      this.cms = cms;
    }

    @Override
    public String getLocalizedText(String path, Locale locale) {
      return getInPmvContext(() -> getLocalizedTextInPmvContext(path, locale));
    }

    private <T> T getInPmvContext(Supplier<T> supplier) {
      // without a pmv, an already active pmv context is used as is
      if (pmv != null || (IProcessModelVersion.current() == null)) {
        return new ProcessModelVersionContext(pmv).getInContext(supplier);
      }
      return supplier.get();
    }

    @Override
    public List<String> getLocalizedTextNames(String path) {
      return getInPmvContext(() -> getLocalizedTextNamesInPmvContext(path));
    }

    @Override
    public String getAbsolutePath(String path) {
      // The given path is not normalized: base "/texts/" with "title" gives "/texts/title", but
      // with "/title" gives "/texts//title".
      return basePath + path;
    }

    private String getLocalizedTextInPmvContext(String path, Locale locale) {
      if (hasCurrentSession()) {
        return getLocalizedTextForCurrentSession(path, locale);
      } else {
        return getLocalizedTextForSystemSession(path, locale);
      }
    }

    private List<String> getLocalizedTextNamesInPmvContext(String path) {
      String absolutePath = getAbsolutePath(path);
      Optional<ContentObject> contentObject = ContentManagement.of(cms).findObject(absolutePath);
      // Only direct children are listed; a missing object gives an empty list.
      return contentObject
          .map(co -> co.children().stream().map(ContentObject::name).toList())
          .orElseGet(() -> List.of());
    }

    private boolean hasCurrentSession() {
      return ISession.current() != null;
    }

    private String getLocalizedTextForCurrentSession(String path, Locale locale) {
      String absolutePath = getAbsolutePath(path);
      // A missing object returns an empty string before any co or coLocale call.
      if (ContentManagement.of(cms).findObject(absolutePath).isEmpty()) {
        return "";
      }
      if (locale == null) {
        return IContentManagementSystem.class.cast(cms).co(absolutePath);
      }
      return IContentManagementSystem.class.cast(cms).coLocale(absolutePath, locale);
    }

    private String getLocalizedTextForSystemSession(String path, Locale locale) {
      // The system user is reached through pmv, so this branch relies on a non-null pmv.
      ISession systemSession = pmv.getApplication().getSecurityContext().sessions().systemUser();
      // The lookup runs inside the system session context.
      return new SessionContext(systemSession).getInContext(() ->
          getLocalizedTextForCurrentSession(path, locale));
    }
  }

  /**
   * Example: " texts " becomes "texts", then "/texts", then "/texts/"; null or blank input ends as
   * "/".
   */
  private static String prepareBasePath(String basePath) {
    basePath = StringUtils.trimToEmpty(basePath);
    basePath = Strings.CS.prependIfMissing(basePath, "/");
    return Strings.CS.appendIfMissing(basePath, "/");
  }
}
