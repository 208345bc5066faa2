/*
 * Declares the service that hands out content management systems for projects, project models,
 * applications, jars and the system itself. It also offers static helpers that map a system back
 * to its project or application and build web links to its values. Instances come from the global
 * injector. The two link builders share contentUriBuilder, which joins the application context
 * path, a servlet path, the project name and the object's path with its file extension.
 */
package ch.veltavan.ivy.cm.exec;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.internal.ContentManagementManagerImpl;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.cm.impl.ICmMacro;
import ch.veltavan.ivy.cm.internal.store.LocaleHelper;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.net.UriBuilder;

import com.google.inject.ImplementedBy;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;
import org.eclipse.core.resources.IProject;

/**
 * Used to access the {@link ContentManagementSystem}s of projects and applications
 */
@ImplementedBy(ContentManagementManagerImpl.class)
public interface ContentManagementManager extends IManager
{

  void registerMacro(String identifier, ICmMacro macro);

  void unregisterMacro(String identifier);

  ICmMacro getMacro(String identifier);

  static IProcessModelVersion pmv(ContentManagementSystem cms) { return IProcessModelVersion.of(ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil.toEclipseProject(cms)); }

  static Project project(ContentManagementSystem cms) {
    return ContentManagementManagerImpl.project(cms);
  }

  static ProjectModel projectModel(ContentManagementSystem cms) {
    var project = project(cms);
    return project == null ? null : project.model();
  }

  static IProject eclipseProject(ContentManagementSystem cms) {
    return IProcessModelVersion.of(projectModel(cms)).getEclipseProject();
  }

  ContentManagementSystem cms(Project project);

  ContentManagementSystem cms(ProjectModel projectModel);

  ContentManagementSystem cms(Application app);

  /**
   * The CMS of the application project that the process model version of the given project stands for.
   */
  default ContentManagementSystem cms(ch.veltavan.ivy.project.model.Project project) {
    return cms(Project.of(project));
  }

  /**
   * The CMS of the project that a process model version stands for: the project of the version's
   * project name in the application of the same id. Null if there is no such project.
   */
  default ContentManagementSystem cms(IProcessModelVersion pmv) {
    // Looks up the application by the version's application id, then the project by the version's
    // project name. Returns null when no application has that id.
    return ApplicationRepository.instance().findById(pmv.getApplication().getId())
            .map(app -> cms(app.projects().find(pmv.getProjectName())))
            .orElse(null);
  }

  ContentManagementSystem system();

  ContentManagementSystem jar(ISecurityContext secCtx, Path jar);

  static boolean isSystem(ContentManagementSystem cms) {
    return ContentManagementManagerImpl.isSystem(cms);
  }

  static Application app(ContentManagementSystem cms) {
    return ContentManagementManagerImpl.app(cms);
  }

  static ContentManagementManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(ContentManagementManager.class);
  }

  void invalidateCache(Project project);

  List<ContentManagementSystem> allOf(ISecurityContext secCtx);

  /**
   * Null outside an executing project; otherwise the CMS of the current project's model.
   */
  static ContentManagementSystem current() {
    var project = Project.current();
    if (project == null) {
      return null;
    }
    return ContentManagementManager.instance().cms(project.model());
  }

  /**
   * Empty when the system belongs to no project. Collecting into a set merges required projects
   * that map to the same CMS.
   */
  static Set<ContentManagementSystem> findAllCmsFromRequiredProjectsFor(ContentManagementSystem cms) {
    var project = project(cms);
    if (project == null) {
      return Set.of();
    }
    return project.allRequiredProjects()
            .map(p -> ContentManagementManager.instance().cms(p.model()))
            .collect(Collectors.toSet());
  }

  /**
   * Builds a link under the cm servlet path with the name and extension joined directly. The
   * locale is added as query parameter l only if its string is non-empty, so the root locale adds
   * none. The value's timestamp is then appended as v in epoch milliseconds.
   */
  static WebLink link(ContentObjectValue cov) {
    var uriBuilder = contentUriBuilder(cov, "cm", (name, ext) -> name + ext);
    String locale = cov.locale().toString();
    if (StringUtils.isNotEmpty(locale)) {
      uriBuilder.queryParam("l", locale);
    }
    var timestamp = CmUtil.timestamp(cov);
    uriBuilder.queryParam("v", timestamp.toEpochMilli());
    return IWebLinkFactory.create(uriBuilder.toUri());
  }

  /**
   * Builds a link under the cms servlet path with no query parameters. The locale goes into the
   * file name instead, and only for FILE objects: for example, name logo, locale string de and
   * extension png give logo_de.png.
   */
  static WebLink linkWithoutMacroExpansion(ContentObjectValue cov) {
    // A mutable holder is used because the lambda below may only capture effectively final locals;
    // its toString yields the held text, which is empty by default.
    var localePostFix = new MutableObject<>("");
    if (ContentObjectType.FILE.equals(cov.parent().meta().contentObjectType())) {
      var locale = LocaleHelper.toString(cov.locale());
      if (!locale.isEmpty()) {
        localePostFix.setValue("_" + locale);
      }
    }
    var uriBuilder = contentUriBuilder(cov, "cms",
            (name, ext) -> name + localePostFix + ext);
    return IWebLinkFactory.create(uriBuilder.toUri());
  }

  /**
   * Expects the value's CMS to belong to a project, whose application context path and name form
   * the path. A null extension becomes empty and gets no dot. substring(1) drops the first
   * character of the object uri, so /images/logo with extension png hands images/logo and .png to
   * lastPartFn.
   */
  private static UriBuilder contentUriBuilder(ContentObjectValue cov, String servletPath, BinaryOperator<String> lastPartFn) {
    var co = cov.parent();
    var project = project(co.cms());
    var ext = StringUtils.defaultString(co.meta().fileExtension());
    if (StringUtils.isNotEmpty(ext)) {
      ext = "." + ext;
    }
    return UriBuilder.create()
            .path(project.app().contextPath())
            .path(servletPath)
            .path(project.name())
            .path(lastPartFn.apply(co.uri().substring(1), ext));
  }

}
