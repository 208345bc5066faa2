/*
 * Resolves labels below a normalized base path in one CMS. Each public lookup runs inside the
 * project's context. Text lookups also run inside a session: the current one if present, otherwise
 * the project application's system user.
 */
package ch.veltavan.ivy.cm.exec.resolver.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.context.ProjectContext;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.di.SessionContext;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class LocalizedTextResolverImpl implements LocalizedTextResolver {

  private final String basePath;
  private final Project project;
  private final ContentManagementSystem cms;

  public LocalizedTextResolverImpl(String basePath, Project project, ContentManagementSystem cms) {
    API.checkParameterNotNull(cms, "cms");
    // A base path of " labels " becomes "/labels/", and null or blank becomes "/". This is why
    // getAbsolutePath can simply concatenate.
    this.basePath = prepareBasePath(basePath);
    this.project = project;
    this.cms = cms;
  }

  @Override
  public String getLocalizedText(String path, Locale locale) {
    return getInProjectContext(() -> getLocalizedTextInProjectContext(path, locale));
  }

  private <T> T getInProjectContext(Supplier<T> supplier) {
    // When no project was given but one is current, the supplier runs directly. Otherwise it runs
    // wrapped in a ProjectContext for the stored project.
    if (project == null && Project.current() != null) {
      return supplier.get();
    }
    return new ProjectContext(project).getInContext(supplier);
  }

  @Override
  public List<String> getLocalizedTextNames(String path) {
    return getInProjectContext(() -> getLocalizedTextNamesInProjectContext(path));
  }

  @Override
  public String getAbsolutePath(String path) {
    // With base "/Labels/" and path "Title" this gives "/Labels/Title". A path with a leading
    // slash gives a double slash.
    return basePath + path;
  }

  private String getLocalizedTextInProjectContext(String path, Locale locale) {
    if (hasCurrentSession()) {
      return getLocalizedTextForCurrentSession(path, locale);
    }
    return getLocalizedTextForSystemSession(path, locale);
  }

  private List<String> getLocalizedTextNamesInProjectContext(String path) {
    String absolutePath = getAbsolutePath(path);
    Optional<ContentObject> contentObject = ContentManagement.of(cms).findObject(absolutePath);
    // Only the names of direct children are listed; a missing object yields an empty list.
    return contentObject.map(co -> co.children().stream().map(ContentObject::name).toList()).orElse(List.of());
  }

  private boolean hasCurrentSession() {
    if (ISession.current() != null) {
      return true;
    }
    return false;
  }

  private String getLocalizedTextForCurrentSession(String path, Locale locale) {
    String absolutePath = getAbsolutePath(path);
    // The existence check comes first, so a missing label returns "" before any co or coLocale
    // call.
    if (ContentManagement.of(cms).findObject(absolutePath).isEmpty()) {
      return "";
    }
    // A null locale falls back to co, which takes no locale argument.
    if (locale == null) {
      return IContentManagementSystem.class.cast(cms).co(absolutePath);
    }
    return IContentManagementSystem.class.cast(cms).coLocale(absolutePath, locale);
  }

  private String getLocalizedTextForSystemSession(String path, Locale locale) {
    // The lookup runs as the system user of the project's application when no session is current.
    // This branch therefore needs a non-null project.
    ISession systemSession = project.app().securityContext().sessions().systemUser();
    return new SessionContext(systemSession).getInContext(() -> getLocalizedTextForCurrentSession(path, locale));
  }

  private static String prepareBasePath(String basePath) {
    basePath = StringUtils.trimToEmpty(basePath);
    basePath = Strings.CS.prependIfMissing(basePath, "/");
    return Strings.CS.appendIfMissing(basePath, "/");
  }

}
