/*
 * Creates and caches CMS instances for projects, applications, jar files and one system CMS, and
 * keeps the registry of CM macros. Each CMS is built lazily through a folder factory and receives
 * a legacy runtime holding the "co" macro registered when it is built. doStart registers a cluster
 * receiver that updates the local application CMS on invalidation messages, and doStop clears only
 * the jar cache. allOf gathers the CMSs already loaded for a security context, which
 * CmsLanguageProvider and other callers use.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.application.ApplicationManager;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.cache.AppCache;
import ch.veltavan.ivy.application.app.cache.AppCacheRegistry;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.cache.ProjectCache;
import ch.veltavan.ivy.application.project.cache.ProjectCacheRegistry;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.cluster.impl.InvalidateAppCmsClusterMessage;
import ch.veltavan.ivy.cm.cluster.impl.InvalidateAppCmsPayloadFiles;
import ch.veltavan.ivy.cm.cluster.impl.InvalidateAppCmsPayloadFull;
import ch.veltavan.ivy.cm.cluster.impl.InvalidateAppCmsPayloadString;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.impl.ICmMacro;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

@Singleton
@StartAfter(ApplicationManager.class)
public class ContentManagementManagerImpl extends AbstractManager implements ContentManagementManager {

  private final IClusterManager clusterManager;

  /**
   * Pairs a jar's CMS with the security context of the first call that loaded it; allOf filters on
   * that context.
   */
  record JarCms(ISecurityContext context, IContentManagementSystem cms) {}

  /**
   * Keyed by macro name; registering a name again replaces the earlier macro.
   */
  private final Map<String, ICmMacro> cmMacros = new HashMap<>();
  /**
   * Builds a project's CMS through toCms on first request and serves the cached one until
   * invalidateCache removes it.
   */
  private final ProjectCache<ContentManagementSystem> projectCache = ProjectCacheRegistry.instance()
          .create(this::toCms, null, false, null);
  private final AppCache<ContentManagementSystem> appCache = AppCacheRegistry.instance().create(this::toCms, null);
  /**
   * Keyed by jar path; a jar is opened once and its CMS reused until doStop.
   */
  public final Map<Path, JarCms> jarCache = new ConcurrentHashMap<>();
  /**
   * Holds at most the single "system" entry, so the system CMS is built once and then shared.
   */
  private final Map<String, ContentManagementSystem> system = new ConcurrentHashMap<>();
  /**
   * By default a project's CMS lives in the "cms" folder at the root of the project's file system.
   */
  private Function<ProjectModel, FolderResource> projectCmsFactory = project -> project.fs().root().folder("cms");
  private Function<Path, FolderResource> appCmsFactory = path -> NioFileSystemProvider.create(path).root();

  @Inject
  public ContentManagementManagerImpl(IClusterManager clusterManager) {
    this.clusterManager = clusterManager;
  }

  @Override
  public String getName() {
    return "Content Manager";
  }

  /**
   * A replaced factory affects only CMSs built afterwards; CMSs already cached keep their folders.
   */
  public void projectCmsFactory(Function<ProjectModel, FolderResource> factory) {
    this.projectCmsFactory = factory;
  }

  public void appCmsFactory(Function<Path, FolderResource> factory) {
    this.appCmsFactory = factory;
  }

  @Override
  public void doStart() {
    // Registered at start so invalidation messages from other cluster nodes reach this node's CMS
    // instances.
    clusterManager.getClusterChannel().registerMessageReceiver(InvalidateAppCmsClusterMessage.class,
            new InvalidateAppCmsMessageReceiver());
  }

  @Override
  public void doStop() {
    // Only jar CMSs are dropped; project, application and system CMSs stay cached.
    jarCache.clear();
  }

  /**
   * Returns null for any CMS that is not a project CMS; the finder and value resolver use this to
   * detect the kind of CMS.
   */
  public static Project project(ContentManagementSystem cms) {
    if (cms instanceof ContentManagementSystemImpl.ProjectContentManagementSystemImpl projectCms) {
      return projectCms.project();
    }
    return null;
  }

  public static Application app(ContentManagementSystem cms) {
    if (cms instanceof ContentManagementSystemImpl.AppContentManagementSystemImpl appCms) {
      return appCms.app();
    }
    return null;
  }

  @Override
  public ContentManagementSystem cms(ProjectModel project) {
    return cms(Project.of(project));
  }

  @Override
  public ContentManagementSystem cms(Project project) {
    // A null project yields null instead of a cache lookup.
    if (project == null) {
      return null;
    }
    return projectCache.computeIfAbsent(project);
  }

  private ContentManagementSystem toCms(Project project) {
    var folder = projectCmsFactory.apply(project.model());
    // The legacy runtime reads the "co" macro now, so a macro registered later does not reach CMSs
    // already built; with none registered it gets null.
    return new ContentManagementSystemImpl.ProjectContentManagementSystemImpl(project, folder, createLegacyRuntime());
  }

  private LegacyCmsRuntimeImpl createLegacyRuntime() {
    return new LegacyCmsRuntimeImpl(cmMacros.get("co"));
  }

  @Override
  public ContentManagementSystem cms(Application app) {
    return appCache.computeIfAbsent(app);
  }

  @Override
  public ContentManagementSystem system() {
    return system.computeIfAbsent("system", s -> systemCms());
  }

  public static boolean isSystem(ContentManagementSystem cms) {
    return cms instanceof ContentManagementSystemImpl.SystemContentManagementSystemImpl;
  }

  private ContentManagementSystem systemCms() {
    var path = systemCmsPath();
    var folder = appCmsFactory.apply(path);
    return new ContentManagementSystemImpl.SystemContentManagementSystemImpl(folder, createLegacyRuntime());
  }

  private Path systemCmsPath() {
    // This relative path resolves against the working directory; when that folder exists it takes
    // precedence over the installed root/system/cms folder.
    var devSystemCms = Path.of("../ch.veltavan.ivy.cm/root/system/cms");
    if (Files.exists(devSystemCms) && Files.isDirectory(devSystemCms)) {
      return devSystemCms;
    }
    return IFileAccess.instance().root().resolve("system").resolve("cms");
  }

  @Override
  public ContentManagementSystem jar(ISecurityContext context, Path path) {
    // Cached by path alone: a later call with another context gets the same CMS, and the record
    // keeps the first context.
    return jarCache.computeIfAbsent(path, key -> jarCms(context, path)).cms();
  }

  private JarCms jarCms(ISecurityContext context, Path path) {
    var fileSystem = NioFileSystemProvider.createZipBased(path);
    var jarRoot = fileSystem.root();
    var cmsRoot = "META-INF/ivy/cms";
    // A jar without META-INF/ivy/cms throws IllegalArgumentException; computeIfAbsent then stores
    // nothing, so a later call tries again.
    var folder = jarRoot.findFolder(cmsRoot)
            .orElseThrow(() -> new IllegalArgumentException("No CMS found at " + path + " in root " + cmsRoot));
    return new JarCms(context,
            new ContentManagementSystemImpl.SystemContentManagementSystemImpl(folder, createLegacyRuntime()));
  }

  @Override
  public void invalidateCache(Project project) {
    // The next cms(project) call rebuilds the project's CMS from its folder.
    projectCache.remove(project);
  }

  private ContentManagementSystem toCms(Application app) {
    // An application's CMS lives in the "cms" folder under the application's data path.
    var path = app.paths().data().resolve("cms");
    var folder = appCmsFactory.apply(path);
    return new ContentManagementSystemImpl.AppContentManagementSystemImpl(app, folder, createLegacyRuntime());
  }

  @Override
  public ICmMacro getMacro(String macroName) {
    return cmMacros.get(macroName);
  }

  @Override
  public void registerMacro(String macroName, ICmMacro macro) {
    cmMacros.put(macroName, macro);
  }

  @Override
  public void unregisterMacro(String macroName) {
    cmMacros.remove(macroName);
  }

  @Override
  public List<ContentManagementSystem> allOf(ISecurityContext securityContext) {
    // The context named "system" gets only the jar CMSs loaded with an equal context, and no
    // system CMS.
    if ("system".equals(securityContext.getName())) {
      return jarCache.values().stream()
              .filter(jarCms -> jarCms.context().equals(securityContext))
              .map(JarCms::cms)
              .map(ContentManagementSystem.class::cast)
              .toList();
    }
    var apps = ApplicationRepository.of(securityContext).all().toList();
    var cms = new ArrayList<ContentManagementSystem>();
    for (var app : apps) {
      for (var project : app.projects().all().toList()) {
        // Uses get rather than computeIfAbsent, so only CMSs already loaded are listed; for two
        // apps with one loaded project each and no loaded app CMS, the result is project, project,
        // system.
        var c = projectCache.get(project);
        if (c != null) {
          cms.add(c);
        }
      }
    }
    for (var app : apps) {
      var c = appCache.get(app);
      if (c != null) {
        cms.add(c);
      }
    }
    // system() builds the system CMS on demand, so for every other context it is always the last
    // entry.
    cms.add(system());
    return cms;
  }

  public static class InvalidateAppCmsMessageReceiver implements IClusterChannelMessageReceiver {

    @Override
    public ClusterResponse receive(ClusterMessage message, ClusterMessageContext context) {
      var msg = (InvalidateAppCmsClusterMessage) message;
      var apps = ApplicationRepository.instance().findByName(msg.app()).toList();
      for (var application : apps) {
        // Resolves the application's CMS on this node, which builds it if not yet cached, and
        // casts it to reach the node-local update methods.
        var cms = (ContentManagementSystemImpl) ContentManagement.cms(application);
        // Payloads either drop cached files, drop the whole cache, or store one string value for a
        // URI and locale.
        switch (msg.payload()) {
          case InvalidateAppCmsPayloadFiles f -> cms.invalidateFilesThisNodeOnly();
          case InvalidateAppCmsPayloadFull f -> cms.invalidateThisNodeOnly();
          case InvalidateAppCmsPayloadString m -> cms.setContentOfStringInCache(m.uri(), m.locale(), m.value());
        }
      }
      // No reply is sent back to the cluster.
      return null;
    }
  }
}
