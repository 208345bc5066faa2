/*
 * Implements one content management system over a root folder, serving content objects from a
 * string store and then a file store, with the root "/" answered directly. Invalidation drops
 * cached content by replacing store instances; the application subclass then also broadcasts a
 * matching cluster message, while the project and system subclasses only add identity. Events go
 * to this instance's listeners and then to a static notifier shared by every instance. Text
 * lookups delegate to the legacy runtime's macro and return an empty string instead of propagating
 * failures.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.LegacyCmsRuntime;
import ch.veltavan.ivy.cm.cluster.impl.InvalidateAppCmsClusterMessage;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;
import ch.veltavan.ivy.cm.event.ContentManagementEventNotifier;
import ch.veltavan.ivy.cm.internal.store.Store;
import ch.veltavan.ivy.cm.internal.store.file.FileStore;
import ch.veltavan.ivy.cm.internal.store.string.StringStore;
import ch.veltavan.ivy.cm.locale.LocaleRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Single ContentManagementSystem backed by a root folder
 *
 */
@SuppressWarnings("deprecation")
public class ContentManagementSystemImpl implements IContentManagementSystemInternal {

  private static final Logger LOGGER = Logger.getLogger(ContentManagementSystemImpl.class);

  private final FolderResource rootFolder;
  /**
   * Shared by all instances, so listeners added through addListenerOfAll receive events from every
   * CMS.
   */
  private static final ContentManagementEventNotifier NOTIFIER_OF_ALL = new ContentManagementEventNotifier();
  private final ContentManagementEventNotifier notifier = new ContentManagementEventNotifier();
  /**
   * Not final because invalidateThisNodeOnly swaps in a fresh store, discarding what the old one
   * had cached.
   */
  private StringStore stringStore;
  /**
   * Replaced by invalidateFilesThisNodeOnly, which also runs as part of a full invalidation.
   */
  private FileStore fileStore;
  private final ContentObjectImpl root;

  public final LegacyCmsRuntime legacyCmsRuntime;

  public ContentManagementSystemImpl(FolderResource rootFolder, LegacyCmsRuntime legacyCmsRuntime) {
    // Built once and returned by both root() and get("/"), so the root is never looked up in a
    // store.
    this.root = ContentObjectImpl.create().cms(this).uri("/")
            .type(ContentObjectType.FOLDER).toContentObject();

    this.rootFolder = rootFolder;

    stringStore = new StringStore(this);
    fileStore = new FileStore(this);
    this.legacyCmsRuntime = legacyCmsRuntime;
  }

  public FolderResource rootFolder()
  {
    return this.rootFolder;
  }

  /**
   * Replaces both stores, so every cached string and file object is dropped on this node only; no
   * cluster message is sent here, even for the application subclass.
   */
  public void invalidateThisNodeOnly() {
    stringStore = new StringStore(this);
    this.invalidateFilesThisNodeOnly();
  }

  /**
   * Invalidate all content object caches of this CMS; the application CMS also informs the cluster
   */
  public void invalidate() {
    // The application subclass overrides this to send a full invalidation to the cluster after
    // this local reset.
    this.invalidateThisNodeOnly();
  }

  public void setContentOfStringInCache(String uri, Locale locale,
          String value) {
    // Writes into the current string store only, so the value is lost when invalidation replaces
    // that store.
    stringStore.setContentInCache(uri, locale, value);
  }

  /**
   * Invalidate the content object cache for the specified string content object; does nothing by default,
   * the application CMS informs the cluster
   * @param uri of the string Content Object to invalidate.
   */
  public void invalidateString(String uri, Locale locale,
          String value) {

  }

  public void invalidateFilesThisNodeOnly() {
    fileStore = new FileStore(this);
  }

  /**
   * Invalidate all file based content object caches of this CMS; the application CMS also informs the cluster
   */
  public void invalidateFiles() {
    this.invalidateFilesThisNodeOnly();
  }

  /**
   * Package-private so creation code such as the child accessor can publish events; per-instance
   * listeners are notified before the global ones.
   */
  void event(ContentManagementEvent event) {
    this.notifier.notify(event);
    NOTIFIER_OF_ALL.notify(event);
  }

  public static void addListenerOfAll(ContentManagementEventListener listener) {
    NOTIFIER_OF_ALL.add(listener);
  }

  @Override
  public ContentObject root() {
    return this.root;
  }

  /**
   * Only the exact string "/" counts as root; "//" or " /" go through the stores.
   */
  private boolean isRoot(String uri) {
    return "/".equals(uri);
  }

  @Override
  public Optional<ContentObject> get(String uri) {
    // Null, empty or whitespace-only uris give an empty result without touching any store.
    if (StringUtils.isBlank(uri)) {
      return Optional.empty();
    }
    if (isRoot(uri)) {
      return Optional.of(this.root);
    }
    // The string store wins: if both stores know a uri, the string object is returned and the file
    // store is not asked.
    var co = stringStore.findContentObject(uri);
    if (co != null) {
      return Optional.of(co);
    }
    return Optional.ofNullable(fileStore.findContentObject(uri));
  }

  @Override
  public Set<Locale> locales() {
    return LocaleRepository.of(this).all();
  }

  @Override
  public String toString() {

    return "CMS " + "[" +this.rootFolder.path().toString() + "]";
  }

  @Override
  public String co(String uri) {
    // Runs under Sudo and does not expand embedded content, unlike coLocale.
    return Sudo.get( ()-> expandCo(uri, false));
  }

  @Override
  public String co(String uri, List<Object> formatObjects) {
    try {
      // Unlike co(uri), no Sudo wrapper is used, and a missing object returns "" without logging.
      ContentObject co = findContentObject(uri);
      if (co == null) {
          return "";
      }
      return ContentManagementSystemImpl.this.legacyCmsRuntime.coMacro().execute(co, formatObjects);
    } catch (Exception ex) {
      LOGGER.warn("Could not access the content object with uri ''{0}''", ex, uri);
    }
    return "";
  }

  @Override
  public String coLocale(String uri, Locale locale) {
    return Sudo.get(() -> {
      // The global session switches to the requested locale only while the expansion runs, and
      // embedded content is expanded too.
      var session = (ISessionInternal)DiCore.getGlobalInjector().getInstance(ISession.class);
      return session.executeWithLocale(() -> {
        return expandCo(uri, true);
      }, locale);
    });
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (obj instanceof ContentManagementSystemImpl) {
      ContentManagementSystemImpl other = (ContentManagementSystemImpl) obj;
      // Equality and hashCode depend only on rootFolder, so any two instances over the same folder
      // are equal, even when they are different subclasses.
      return other.rootFolder.equals(rootFolder);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.rootFolder.hashCode();
  }

  private String expandCo(String uri, boolean expandedEmbedded) {
    try {
      ContentObject co = findContentObject(uri);
      if (co != null) {
        String text = ContentManagementSystemImpl.this.legacyCmsRuntime.coMacro().execute(co);
        if (expandedEmbedded) {
          text = ContentManagementSystemImpl.this.legacyCmsRuntime.coMacro().expandEmbedded(text);
        }
        return text;
      }
      // A missing object is logged at info level and an exception at warn level; both end in "".
      LOGGER.info("Could not access the content object with uri ''{0}''", uri);
    } catch (Exception ex) {
      LOGGER.warn("Could not access the content object with uri ''{0}''", ex, uri);
    }
    return "";
  }

  StringStore stringStore() {
    return stringStore;
  }

  List<Store> stores() {
    // Same order as the lookup in get: strings first, then files.
    return List.of(stringStore, fileStore);
  }

  Store store(ContentObjectType type) {
    // Every type other than STRING, including FOLDER and FILE, is served by the file store.
    if (ContentObjectType.STRING == type) {
      return stringStore;
    }
    return fileStore;
  }

  @Override
  public String coLocale(String uri, String lcLocale) {
    var locale = parseLocale(lcLocale);
    return coLocale(uri, locale);
  }

  static Locale parseLocale(String lcLocale) {
    // A blank string falls back to the JVM default locale; otherwise LocaleUtils parses values
    // such as "de_CH" and throws IllegalArgumentException for strings it cannot parse.
    if (StringUtils.isBlank(lcLocale)) {
      return Locale.getDefault();
    }
    return LocaleUtils.toLocale(lcLocale);
  }

  @Override
  public IContentObject findContentObject(String uri) {
        // Returns null when the runtime finds nothing; the cast requires the runtime to yield
        // IContentObject instances.
        return (IContentObject)legacyCmsRuntime.find(this, uri).orElse(null);
    }

  @Override
  public String cr(String uri) {
    return legacyCmsRuntime.cr(this, uri);
  }

  public IContentManagementSystem cms() {
    return this;
  }

  @Override
  public void addListener(ContentManagementEventListener listener) {
    this.notifier.add(listener);
  }

  @Override
  public void removeListener(ContentManagementEventListener listener) {
    this.notifier.remove(listener);
  }

  /**
   * Must be paired with endBulkMode; the string store decides through isBulkMode when nested calls
   * have been closed.
   */
  public void startBulkMode() {
    stringStore.increaseBulkMode();
  }

  /**
   * The string store flushes only once isBulkMode turns false after the decrease, so with start,
   * start, end nothing is flushed until the second end.
   */
  public void endBulkMode() {
    stringStore.decreaseBulkMode();
    if (!stringStore.isBulkMode()) {
      stringStore.flush();
    }
  }

  /**
   * Application-level CMS: each invalidation override first resets this node through the
   * superclass, then sends the matching cluster message keyed by the application name.
   */
  public static class AppContentManagementSystemImpl extends ContentManagementSystemImpl {
    private final Application app;

    public AppContentManagementSystemImpl(Application app, FolderResource rootFolder, LegacyCmsRuntime legacyCmsRuntime) {
      super(rootFolder, legacyCmsRuntime);
      this.app = app;
    }

    public Application app() {
      return this.app;
    }

    @Override
    public void invalidate() {
      super.invalidate();
      IClusterManager.instance().getClusterChannel()
        .sendMessage(InvalidateAppCmsClusterMessage.full(app.name()));

    }

    @Override
    public void invalidateString(String uri, Locale locale, String value) {
      // The superclass call does nothing, so for this CMS only the cluster message carries the
      // uri, locale and value.
      super.invalidateString(uri, locale, value);
      IClusterManager.instance().getClusterChannel()
        .sendMessage(InvalidateAppCmsClusterMessage.string(app.name(), uri, locale, value));
    }

    @Override
    public void invalidateFiles() {
      super.invalidateFiles();
      IClusterManager.instance().getClusterChannel()
        .sendMessage(InvalidateAppCmsClusterMessage.files(app.name()));
    }
  }

  /**
   * Adds only the owning project; every invalidation stays local to this node.
   */
  public static class ProjectContentManagementSystemImpl extends ContentManagementSystemImpl {
    private final Project project;

    public ProjectContentManagementSystemImpl(Project project, FolderResource rootFolder, LegacyCmsRuntime legacyCmsRuntime) {
      super(rootFolder, legacyCmsRuntime);
      this.project = project;
    }

    public Project project() {
      return this.project;
    }
  }

  public static class SystemContentManagementSystemImpl extends ContentManagementSystemImpl {
    public SystemContentManagementSystemImpl(FolderResource rootFolder, LegacyCmsRuntime legacyCmsRuntime) {
      super(rootFolder, legacyCmsRuntime);
    }
  }
}
