/*
 * Manages the content management systems (CMS) that belong to process model versions, and their
 * content object types, macros and search spaces. doStart builds a cached class persistency
 * service for each CMS data class on the file persistency service, wraps most of them in
 * listeners, and registers adapters, a project manager provider, a cluster message receiver and a
 * resource listener; doStop undoes these steps. CMS lookups go through CmHelper, while content
 * object types are read once into a map that is filled lazily under the instance lock. Clearing a
 * cache runs on this node first and is then broadcast; other nodes call
 * clearCacheBecauseItWasClearedOnAnOtherClusterNode. The search manager registration happens
 * already in the constructor, and project-to-CMS mapping relies on the process model version
 * adapter registered in doStart.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.io.IModificationListener;
import ch.veltavan.io.ModificationNotifier;
import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cm.CmsSearchField;
import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectType;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.exceptions.CmsExistsAlreadyException;
import ch.veltavan.ivy.cm.exceptions.UnsupportedKeyTypeException;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.cm.impl.ContentManagementEvent;
import ch.veltavan.ivy.cm.impl.ICmMacro;
import ch.veltavan.ivy.cm.internal.data.BinaryContentData;
import ch.veltavan.ivy.cm.internal.data.ContentManagementSystemData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectTypeData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectValueData;
import ch.veltavan.ivy.cm.internal.data.LanguageData;
import ch.veltavan.ivy.cm.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.cm.internal.data.StringContentData;
import ch.veltavan.ivy.cm.internal.data.SupportedLanguageData;
import ch.veltavan.ivy.cm.internal.data.TextContentData;
import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.lookup.restricted.IProjectManager;
import ch.veltavan.ivy.lookup.restricted.IProjectManagerProvider;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.ClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.trigger.InvalidateAllChildrenTrigger;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.eclipse.IEclipseFilePersistencyService;
import ch.veltavan.ivy.search.restricted.ISearchManager;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.SearchScope;
import ch.veltavan.ivy.search.restricted.SearchableSystemDelegate;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.Pair;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.SubMonitor;
import org.jgroups.util.RspList;

@Singleton
public class ContentManagement extends AbstractManager implements IContentManagement, IProjectManagerProvider<IContentManagementSystem>, IAuthorisable
{
  /**
   * Hint passed to each cached persistency service in place of a CMS object when the caches of all
   * CMS are to be cleared, see clearCacheOnLocalClusterNode.
   */
  static final String CLEAR_ALL_CMS_CACHES = "ALL";
  private static final Logger LOGGER = Logger.getClassLogger(ContentManagement.class);
  private final IEclipseFilePersistencyService fCmPersistency;
  private final ISystemDatabasePersistencyService fAppMgrPersistency;
  private final IApplicationConfigurationManager fAppMgr;
  private final ISearchManager fSearchManager;
  private final CmHelper fHelper;
  private final IAdapterFactory fCmsAdapterFactory;
  private final IAdapterFactory fResourceAdapterFactory;
  private final IClusterManager fClusterManager;
  /**
   * Dispatches content management events; listeners are added either globally or for one CMS, and
   * notifyListeners passes the CMS resolved from the event as the source.
   */
  private ModificationNotifier<ContentManagementEvent, IContentManagementSystem> fNotifier = new ModificationNotifier<ContentManagementEvent, IContentManagementSystem>();
  /**
   * Holds one listener per table created in createCmServices; clearCacheOnLocalClusterNode walks
   * this list to reach the cache services, so a table without a listener is never cleared from
   * here.
   */
  private List<CmPersistencyServiceListener> fCmPersistencyListeners = new ArrayList<CmPersistencyServiceListener>();
  /**
   * Macros by name; registering an existing name replaces the earlier macro.
   */
  private Map<String, ICmMacro> fCmMacros = new HashMap<String, ICmMacro>();
  /**
   * Null means the types are not loaded yet; getCachedTypeList fills it and clearTypeCache resets
   * it, both synchronized on this instance.
   */
  private Map<CoType, IContentObjectType> fTypeCache = null;
  private SearchableSystemDelegate<CmsSearchField> fSearchableSystemDelegate;
  /**
   * Added to the resource persistency service in doStart and removed again in doStop.
   */
  private IResourceChangeListener resourceListener = new ContentManagementResourceListener(this);

  /**
   * Stores the collaborators, builds the helper and the two adapter factories, and registers with
   * the search manager at once, so search registration does not wait for doStart.
   */
  @Inject
  public ContentManagement(IApplicationConfigurationManager appMgr,
          ISearchManager searchMgr,
          IEclipseFilePersistencyService cmPersistency,
          ISystemDatabasePersistencyService appMgrPersistency,
          IClusterManager clusterManager)
  {
    fAppMgr = appMgr;
    fSearchManager = searchMgr;
    fCmPersistency = cmPersistency;
    fAppMgrPersistency = appMgrPersistency;
    fHelper = new CmHelper(this, fCmPersistency);
    fCmsAdapterFactory = new ContentManagementSystemAdapterFactory(this);
    fResourceAdapterFactory = new ResourceAdapterFactory();
    fClusterManager = clusterManager;
    // Must come after fSearchManager is assigned, because the registration goes through it.
    setupSearchableSystem();
  }

  /**
   * Tables are created first, so they exist before the adapters, the project manager provider, the
   * cluster receiver and the resource listener can route calls into this manager.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public void doStart(SubMonitor monitor) throws PersistencyException
  {
    createCmServices();
    registerAdapters();
    CaseScope.addProjectManagerProvider(this);
    fClusterManager.getClusterChannel().registerMessageReceiver(ClearCacheOfCmsMessage.class, new ClearCacheOfCmsMessageReceiver(this));
    fAppMgr.getResourcePersistencyService().addResourceChangeListener(resourceListener);
  }

  /**
   * Roughly reverses doStart: the resource listener goes first so no change events arrive while
   * tables are torn down, the type cache is dropped so a later start reloads types, and listeners
   * are stopped before their services are destroyed.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public void doStop(SubMonitor monitor)
  {
    fAppMgr.getResourcePersistencyService().removeResourceChangeListener(resourceListener);
    clearTypeCache();
    removeClassPersistencyServiceListeners();
    destroyCmServices();
    unregisterAdapters();
    CaseScope.removeProjectManagerProvider(this);
    fClusterManager.getClusterChannel().unregisterMessageReceiver(ClearCacheOfCmsMessage.class);
  }

  /**
   * Synchronized like getCachedTypeList, so a reset cannot interleave with a load in progress.
   */
  private synchronized void clearTypeCache() {
    fTypeCache = null;
  }

  /**
   * Stops every listener and then empties the list; afterwards clearCacheOnLocalClusterNode finds
   * no services to clear.
   */
  private void removeClassPersistencyServiceListeners()
  {
    for (Iterator<CmPersistencyServiceListener> i = fCmPersistencyListeners.iterator(); i.hasNext();)
    {
      CmPersistencyServiceListener l = i.next();
      l.stopListening();
    }
    fCmPersistencyListeners.clear();
  }

	/**
	 * Creates the ten class persistency services that destroyCmServices removes again. Each cached
	 * service gets a cache advisor from the system database persistency and on-delete triggers, so
	 * that deleting a parent row also drops its cached children. Each cached service is started
	 * and paired with a started listener that is kept in fCmPersistencyListeners.
	 */
	private void createCmServices() throws PersistencyException
  {
    CmPersistencyServiceListener l;
    ClassLoader old = Thread.currentThread().getContextClassLoader();
    try
    {
      // The context class loader points at this class's loader for the whole creation; the finally
      // block restores the caller's loader even when creation throws.
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());        
      
      // Content objects: deleting an object invalidates its cached descendants, and deleting a CMS
      // invalidates all of its cached objects. This service is started only further down, after
      // the CMS table.
      CacheClassPersistencyService<ContentObjectData> coTable = ClassPersistencyServiceImplementationFactory.createClassPersistencyService(fCmPersistency,
              ContentObjectData.class, ClassPersistencyServiceImplementationFactory.createCacheAdvisor(fAppMgrPersistency, ContentObjectData.class));
      coTable.addCacheOnDeleteTrigger(ContentObjectData.class, new InvalidateAllContentObjectDescendantsTrigger());
      coTable.addCacheOnDeleteTrigger(ContentManagementSystemData.class, new InvalidateAllContentObjectsOfCmsTrigger());
      l = new CmPersistencyServiceListener(coTable, IContentObject.class, this);
      l.startListening();
      fCmPersistencyListeners.add(l);

      // Content object types are created and started in one call, with no delete triggers.
      CacheClassPersistencyService coTypeTable = ClassPersistencyServiceImplementationFactory.createAndStartClassPersistencyService(fCmPersistency,
              ContentObjectTypeData.class, ClassPersistencyServiceImplementationFactory.createCacheAdvisor(fAppMgrPersistency, ContentObjectTypeData.class));
      l = new CmPersistencyServiceListener(coTypeTable, IContentObjectType.class, this);
      l.startListening();
      fCmPersistencyListeners.add(l);

      // Cached values are dropped when their parent content object is deleted.
      CacheClassPersistencyService<ContentObjectValueData> covTable = ClassPersistencyServiceImplementationFactory.createClassPersistencyService(fCmPersistency,
              ContentObjectValueData.class, ClassPersistencyServiceImplementationFactory.createCacheAdvisor(fAppMgrPersistency, ContentObjectValueData.class));
      covTable.addCacheOnDeleteTrigger(ContentObjectData.class, new InvalidateAllChildrenTrigger());
      covTable.start();
      l = new CmPersistencyServiceListener(covTable, IContentObjectValue.class, this);
      l.startListening();
      fCmPersistencyListeners.add(l);

      CacheClassPersistencyService cmsTable = ClassPersistencyServiceImplementationFactory.createAndStartClassPersistencyService(fCmPersistency,
              ContentManagementSystemData.class, ClassPersistencyServiceImplementationFactory.createCacheAdvisor(fAppMgrPersistency, ContentManagementSystemData.class));
      // Starts the content object table created above, after the CMS table has been created and
      // started.
      coTable.start();
      l = new CmPersistencyServiceListener(cmsTable, IContentManagementSystem.class, this);
      l.startListening();
      fCmPersistencyListeners.add(l);

      // Languages and process model versions come from proxies over the application configuration
      // manager, are registered on fCmPersistency by hand and get no listener, so cache clearing
      // never reaches them.
      ClassPersistencyService<LanguageData> langTable = new ClassPersistencyService(new LanguageTableProxy(fAppMgr));
      fCmPersistency.addClassPersistencyService(langTable.getPersistentClass(), langTable);
      langTable.start();
      ClassPersistencyService<ProcessModelVersionData> pmvTable = new ClassPersistencyService(new ProcessModelVersionTableProxy(fAppMgr));
      fCmPersistency.addClassPersistencyService(pmvTable.getPersistentClass(), pmvTable);
      pmvTable.start();

      // Supported languages are dropped from the cache when their CMS is deleted.
      CacheClassPersistencyService<SupportedLanguageData> suppLangTable = ClassPersistencyServiceImplementationFactory.createClassPersistencyService(fCmPersistency,
              SupportedLanguageData.class, ClassPersistencyServiceImplementationFactory.createCacheAdvisor(fAppMgrPersistency, SupportedLanguageData.class));
      suppLangTable.addCacheOnDeleteTrigger(ContentManagementSystemData.class, new InvalidateAllChildrenTrigger());
      suppLangTable.start();
      l = new CmPersistencyServiceListener(suppLangTable, SupportedLanguageData.class, this);
      l.startListening();
      fCmPersistencyListeners.add(l);

      // String, text and binary contents each drop their cached entries when the owning value is
      // deleted, and they use the content-specific listener.
      CacheClassPersistencyService<StringContentData> strTable = ClassPersistencyServiceImplementationFactory.createClassPersistencyService(fCmPersistency,
              StringContentData.class, ClassPersistencyServiceImplementationFactory.createCacheAdvisor(fAppMgrPersistency, StringContentData.class));
      strTable.addCacheOnDeleteTrigger(ContentObjectValueData.class, new InvalidateAllChildrenTrigger());
      strTable.start();
      l = new ContentClassPersistencyServiceListener(strTable, this);
      l.startListening();
      fCmPersistencyListeners.add(l);

      CacheClassPersistencyService<TextContentData> txtTable = ClassPersistencyServiceImplementationFactory.createClassPersistencyService(fCmPersistency,
              TextContentData.class, ClassPersistencyServiceImplementationFactory.createCacheAdvisor(fAppMgrPersistency, TextContentData.class));
      txtTable.addCacheOnDeleteTrigger(ContentObjectValueData.class, new InvalidateAllChildrenTrigger());
      txtTable.start();
      l = new ContentClassPersistencyServiceListener(txtTable, this);
      l.startListening();
      fCmPersistencyListeners.add(l);

      CacheClassPersistencyService<BinaryContentData> binTable = ClassPersistencyServiceImplementationFactory.createClassPersistencyService(fCmPersistency,
              BinaryContentData.class, ClassPersistencyServiceImplementationFactory.createCacheAdvisor(fAppMgrPersistency, BinaryContentData.class));
      binTable.addCacheOnDeleteTrigger(ContentObjectValueData.class, new InvalidateAllChildrenTrigger());
      binTable.start();
      l = new ContentClassPersistencyServiceListener(binTable, this);
      l.startListening();
      fCmPersistencyListeners.add(l);
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(old);
    }
  }

  /**
   * A null CMS clears the caches of all CMS. This node is cleared first, so a failure while
   * broadcasting is thrown only after the local caches are already empty.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void clearCache(IContentManagementSystem cms)
  {
    clearCacheOnLocalClusterNode(cms);
    sendClearCacheMessageToOtherClusterNodes(cms);
  }
  
  /**
   * Sends the CMS as a pair of process model version id and name, for example (42, "cms"); the
   * receiving node looks up version 42 and then the CMS named "cms" in it.
   */
  private void sendClearCacheMessageToOtherClusterNodes(IContentManagementSystem cms)
  {
    try
    {
      ClearCacheOfCmsMessage clearMsg;
      // For a null CMS the pair (-1, null) is sent, which
      // clearCacheBecauseItWasClearedOnAnOtherClusterNode treats as clear all.
      if (cms == null)
      {
        // a negative process model version id without cms name clears all cms caches
        clearMsg = new ClearCacheOfCmsMessage(-1L, null);        
      }
      else
      {
        clearMsg = new ClearCacheOfCmsMessage(cms.getProcessModelVersion().getId(), cms.getName());
      }
      
      RspList<ClusterChannelResponseMessage> responses = fClusterManager.getClusterChannel().sendMessageToAllExceptMySelf(clearMsg);
      // Throws a runtime exception when any other node answered with an error or did not answer in
      // time.
      ClusterChannelResponseMessage.throwRuntimeExceptionIfThereAreErrorsOrTimeouts(responses, "Could not send a clear cache of cms message to other cluster nodes");
    }
    catch (PersistencyException ex)
    {
      // Rethrown unchecked, so clearCache declares no checked exception.
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * Passes either the CMS or CLEAR_ALL_CMS_CACHES as the hint to each listener's service that is a
   * cache service; plain services are skipped.
   */
  private void clearCacheOnLocalClusterNode(IContentManagementSystem cms)
  {
    Object hint = cms;
    if (hint == null)
      hint = CLEAR_ALL_CMS_CACHES;
    for (CmPersistencyServiceListener listener : fCmPersistencyListeners)
    {
      IClassPersistencyService<?> persistencyService = listener.getPersistencyService();
      if (persistencyService instanceof CacheClassPersistencyService)
      {
        ((CacheClassPersistencyService)persistencyService).clearCache(hint);
      }
    }
  }

  /**
   * The process model version adapter lets getAllSearchSpaces and the getSearchSpace methods turn
   * a version into its CMS; the resource factory serves values, objects and CMS.
   */
  private void registerAdapters()
  {
    IAdapterManager manager = IvyAdapterManager.getAdapterManager();
    manager.registerAdapters(fCmsAdapterFactory, IProcessModelVersion.class);
    manager.registerAdapters(fResourceAdapterFactory, IContentObjectValue.class);
    manager.registerAdapters(fResourceAdapterFactory, IContentObject.class);
    manager.registerAdapters(fResourceAdapterFactory, IContentManagementSystem.class);
  }

  /**
   * Stops and removes the same ten classes that createCmServices registered, including the
   * proxy-backed language and process model version tables.
   */
  private void destroyCmServices()
  {
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, ContentManagementSystemData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, ContentObjectTypeData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, ContentObjectData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, ContentObjectValueData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, StringContentData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, TextContentData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, BinaryContentData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, LanguageData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, SupportedLanguageData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemoveClassPersistencyService(fCmPersistency, ProcessModelVersionData.class);
  }

  /**
   * Each factory is unregistered once for all the types it was registered for.
   */
  private void unregisterAdapters()
  {
    IAdapterManager manager = IvyAdapterManager.getAdapterManager();
    manager.unregisterAdapters(fCmsAdapterFactory);
    manager.unregisterAdapters(fResourceAdapterFactory);
  }

  /**
   * Delegates to the helper; a key of an unsupported type is logged as a warning and yields null
   * instead of an exception.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentManagementSystem findCmsWithKey(Object cmsKey)
  {
    try
    {
      return fHelper.findCmsWithKey(cmsKey);
    }
    catch (UnsupportedKeyTypeException ex)
    {
      LOGGER.warn("Attempt to lookup cms with an unsupported key type (implementation does not match)", ex);
    }

    return null;
  }

  /**
   * Parses the id with CmsMatcher and returns null when parsing gives nothing. A missing
   * application or version number falls back to the defaults of the OrDefault getters, and a
   * missing CMS name becomes "cms" in findCms.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentManagementSystem findCmsWithId(String cmsId) throws InvalidFormatException, PersistencyException
  {
    CmsMatcher.CmsId id = CmsMatcher.parseCmsId(cmsId);
    if (id == null)
    {
      return null;
    }
    CmsMatcher.PmvName pmvName = id.getPmvName();
    String cmsName = id.getCms();
    cmsName = id.getCms();
    IProcessModelVersion pmv = 
    		fAppMgr.findProcessModelVersion(pmvName.getApplicationOrDefault(), pmvName.getProcessModel(), pmvName.getProcessModelVersionNumberOrDefault());
    return findCms(pmv, cmsName);
  }

  /**
   * Looks up the CMS with the default name "cms".
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentManagementSystem findCms(IProcessModelVersion pmv) throws PersistencyException
  {
    return findCms(pmv, "cms");
  }

  /**
   * A null name means the default "cms", the same default that createCms uses.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentManagementSystem findCms(IProcessModelVersion pmv, String cmsName) throws PersistencyException
  {
    if (cmsName == null)
      cmsName = "cms";
    return fHelper.findCms(pmv, cmsName);
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Set<IContentManagementSystem> getAllCms() throws PersistencyException
  {
    return getAllInternalCms();
  }

  /**
   * Reads all CMS rows in one transaction and collects only their keys; each key is then resolved
   * through findCmsWithKey after the transaction. The result is a HashSet, so it has no defined
   * order.
   */
  @SuppressWarnings("unchecked")
  private Set<IContentManagementSystem> getAllInternalCms() throws PersistencyException
  {
    List<Object> cmsKeys = fCmPersistency.execute(transaction ->
            {
              IClassPersistencyService<ContentManagementSystemData> cmsTable = fCmPersistency.getClassPersistencyService(ContentManagementSystemData.class);
              List<Object> keys = new ArrayList<Object>();
              List<IPersistentObjectHandle<ContentManagementSystemData>> cmses = cmsTable.readAll(transaction);
              for (IPersistentObjectHandle<ContentManagementSystemData> cms : cmses)
              {
                keys.add(cms.getKey());
              }
              return keys;
            });
    Set<IContentManagementSystem> cmsList = new HashSet<IContentManagementSystem>();
    for (Object key : cmsKeys) {
      cmsList.add(findCmsWithKey(key));
    }
    return cmsList;
  }

  /**
   * Collects the CMS of each process model version that the given CMS's version requires, in the
   * order those versions are returned. A version without a CMS is logged and skipped, and a CMS
   * without a version yields an immutable empty set. The given CMS itself is added only if its
   * version appears among the required ones.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public Set<IContentManagementSystem> findAllCmsFromRequiredProjectsFor(IContentManagementSystem cms) throws PersistencyException
  {
    IProcessModelVersion pmv = cms.getProcessModelVersion();
    Set<IContentManagementSystem> cmsList;
    if (pmv != null)
    {
      cmsList = new LinkedHashSet<IContentManagementSystem>();
      List<IProcessModelVersion> pmvs = pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
      for (IProcessModelVersion requirePmv : pmvs) {
        // The parameter is reused as the loop variable; its version was already read above.
        cms = findCms(requirePmv);
        if (cms != null) {
          cmsList.add(cms);
        }
        else
        {
          LOGGER.warn("No content management system available for required process model version ({0})", new Object[]{requirePmv});
        }
      }
    } else {
      cmsList = Collections.emptySet();
    }
    return cmsList;
  }

  /**
   * The first call loads all types; later calls are map lookups.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentObjectType getContentObjectType(CoType coType) throws PersistencyException
  {
    Map<CoType, IContentObjectType> types = getCachedTypeList();
    return types.get(coType);
  }

  /**
   * Linear scan comparing keys with equals, so a null key matches nothing and returns null. The
   * cast holds because getCachedTypeList only puts ContentObjectType instances into the map.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentObjectType getContentObjectTypeByKey(Object key) throws PersistencyException
  {
    Map<CoType, IContentObjectType> types = getCachedTypeList();
    for (IContentObjectType type : types.values())
    {
      ContentObjectType ctype = (ContentObjectType) type;
      if (ctype.getKey().equals(key))
        return type;
    }
    return null;
  }

  /**
   * Returns a new list, so callers can change or sort it without touching the cache; unsorted, the
   * order is that of the HashMap.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public List<IContentObjectType> getAllContentObjectTypes(boolean sort) throws PersistencyException
  {
    List<IContentObjectType> types = new ArrayList<IContentObjectType>(getCachedTypeList().values());
    if (sort) {
      CmUtil.sortTypesAZ(types);
    }
    return types;
  }

  /**
   * Reads all type rows in one transaction, wraps each one in a ContentObjectType and keys the map
   * by getCoType, so of two types with the same CoType the later one wins. The map stays until
   * clearTypeCache runs, and callers get the cache map itself.
   */
  private synchronized Map<CoType, IContentObjectType> getCachedTypeList() throws PersistencyException {
    if (fTypeCache == null)
    {
      List<IContentObjectType> allTypes = fCmPersistency.execute(transaction ->
              {
                IClassPersistencyService<ContentObjectTypeData> typeTable = fCmPersistency.getClassPersistencyService(ContentObjectTypeData.class);
                List<IContentObjectType> list = new ArrayList<IContentObjectType>();
                List<IPersistentObjectHandle<ContentObjectTypeData>> types = typeTable.readAll(transaction);
                for (IPersistentObjectHandle<ContentObjectTypeData> type : types) {
                  list.add(new ContentObjectType(fCmPersistency, type));
                }
                return list;
              });
      fTypeCache = new HashMap<CoType, IContentObjectType>();
      for (IContentObjectType type : allTypes) {
        fTypeCache.put(type.getCoType(), type);
      }
    }
    return fTypeCache;
  }

  /**
   * A null name becomes "cms"; an existing CMS with that name in the same version raises
   * CmsExistsAlreadyException before the helper creates anything.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentManagementSystem createCms(IProcessModelVersion pmv, String name, String descr) throws CmsExistsAlreadyException, PersistencyException
  {
    if (name == null)
      name = "cms";
    IContentManagementSystem cms = findCms(pmv, name);
    if (cms != null)
      throw new CmsExistsAlreadyException(name, pmv);
    return fHelper.createCms(pmv, name, descr);
  }

  /**
   * Creates the default CMS named "cms".
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentManagementSystem createCms(IProcessModelVersion pmv) throws CmsExistsAlreadyException, PersistencyException
  {
    return createCms(pmv, "cms", "Default CMS");
  }

  /**
   * Returns false when the version has no CMS of that name, with null meaning "cms"; otherwise it
   * deletes by the CMS identifier.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public boolean deleteCms(IProcessModelVersion pmv, String name) throws PersistencyException
  {
    IContentManagementSystem cms = findCms(pmv, name);
    if (cms == null)
      return false;
    return deleteCms(cms.getIdentifier());
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public boolean deleteCms(Object key) throws PersistencyException
  {
    return fHelper.deleteCms(key);
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return fAppMgr;
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public ISearchManager getSearchManager()
  {
    return fSearchManager;
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public IPersistencyService getPersistency()
  {
    return fCmPersistency;
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void addModificationListener(IModificationListener<ContentManagementEvent> listener)
  {
    fNotifier.addListener(listener);
  }

  /**
   * Registers a listener for the events of one CMS only.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public void addModificationListener(IModificationListener<ContentManagementEvent> listener, IContentManagementSystem cms)
  {
    fNotifier.addListener(listener, cms);
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void removeModificationListener(IModificationListener<ContentManagementEvent> listener)
  {
    fNotifier.removeListener(listener);
  }

  /**
   * An event with a CMS key is dispatched with the CMS found for that key as its source; an event
   * without a key is dispatched with no source. PersistencyException is rethrown unchecked.
   */
  void notifyListeners(ContentManagementEvent event)
  {
    Object cmsKey = event.getCmsKey();
    if (cmsKey != null)
    {
      try
      {
        IContentManagementSystem source = findCmsWithKey(cmsKey);
        fNotifier.notifyListeners(event, source);
      }
      catch (PersistencyException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    else
      fNotifier.notifyListeners(event);
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public String getName()
  {
    return "Content Manager";
  }

  /**
   * The same key locates the CMS and then the object inside it; if no CMS matches, the result is
   * null.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentObject getContentObject(Object key) throws PersistencyException
  {
    IContentManagementSystem cms = findCmsWithKey(key);
    return cms == null ? null : cms.getContentObjectForKey(key);
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public ICmMacro getMacro(String macroName)
  {
    return fCmMacros.get(macroName);
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void registerMacro(String macroName, ICmMacro macro)
  {
    // Replaces any macro already registered under the same name.
    fCmMacros.put(macroName, macro);
  }

  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public void unregisterMacro(String macroName)
  {
    fCmMacros.remove(macroName);
  }

  /**
   * Fixed at construction to every CmsSearchField value.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public Set<CmsSearchField> getSearchableFields() {
    return fSearchableSystemDelegate.getSearchableFields();
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public String getSystemIdentifier() {
    return "ch.veltavan.ivy.search.cms";
  }

  @PermissionCheck("SESSION IS SYSTEM")
  public String getSystemName() {
    return "CMS";
  }

  /**
   * Enables all search fields and registers this manager as the searchable system.
   */
  private void setupSearchableSystem() {
    fSearchableSystemDelegate = new SearchableSystemDelegate(EnumSet.allOf(CmsSearchField.class));
    fSearchManager.registerSearchableSystem(this);
  }

  /**
   * One search space per process model version, obtained through the adapter registered in
   * registerAdapters; the cast expects the adapted CMS to be a search space.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public List<ISearchSpace> getAllSearchSpaces() {
    List<ISearchSpace> spaces = new ArrayList<ISearchSpace>();
    List<IProcessModelVersion> pmvs = fAppMgr.getProcessModelVersions();
    for (IProcessModelVersion pmv : pmvs) {
      ISearchSpace cms = (ISearchSpace)pmv.getAdapter(IContentManagementSystem.class);
      spaces.add(cms);
    }
    return spaces;
  }

  /**
   * Null when the project maps to no process model version.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public ISearchSpace getSearchSpaceFor(IProject eclipseProject) {
    IProcessModelVersion pmv = ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(eclipseProject);
    if (pmv != null) {
      return (ISearchSpace)pmv.getAdapter(IContentManagementSystem.class);
    }
    return null;
  }

  /**
   * The project's own CMS comes first, followed by the CMS of related versions chosen by the
   * scope; a project without a version gives an immutable empty list.
   */
  public List<ISearchSpace> getSearchSpacesFor(IProject eclipseProject, ProjectRelationSearchScope projectRelationSearchScope) {
    IProcessModelVersion pmv = ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(eclipseProject);
    if (pmv == null) {
      return Collections.emptyList();
    }
    List<ISearchSpace> spaces = new ArrayList<ISearchSpace>();
    ISearchSpace cms = (ISearchSpace)pmv.getAdapter(IContentManagementSystem.class);
    spaces.add(cms);
    List<IProcessModelVersion> relatedPMVs = getRelatedPMVs(pmv, projectRelationSearchScope);
    for (IProcessModelVersion related : relatedPMVs) {
      cms = (ISearchSpace)related.getAdapter(IContentManagementSystem.class);
      spaces.add(cms);
    }
    return spaces;
  }

  /**
   * Dependent scope gives dependent versions, required scope gives required ones, and any other
   * scope gives none, so only the current project is searched.
   */
  private List<IProcessModelVersion> getRelatedPMVs(IProcessModelVersion pmv, ProjectRelationSearchScope projectRelationSearchScope) {
    if (projectRelationSearchScope == ProjectRelationSearchScope.CURRENT_AND_ALL_DEPENDENT_PROJECTS) {
      return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.DEPENDENT);
    }

    if (projectRelationSearchScope == ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS) {
      return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
    }

    return Collections.emptyList();
  }

  /**
   * True only for the CMS class and its interface.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  public boolean isProviderFor(Class<? extends IProjectManager> type) {
    if (type.equals(ContentManagementSystem.class) ||
            type.equals(IContentManagementSystem.class)) {
      return true;
    }
    return false;
  }

  /**
   * For a supported type, returns the default CMS "cms" of the project's version.
   * PersistencyException is rethrown unchecked, and other types give null.
   */
  @Override
  @PermissionCheck("SESSION IS SYSTEM")
  public IContentManagementSystem getProjectManagerFor(IProject eclipseProject, Class<? extends IProjectManager> type) {
    if (!isProviderFor(type)) {
      return null;
    }
    try {
      IProcessModelVersion pmv = ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(eclipseProject);
      return findCms(pmv);
    }
    catch (PersistencyException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns a pair whose context and descriptor are both null, whatever the transaction.
   */
  @Override
  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(IPersistentTransaction transaction) {
    return new Pair(null, null);
  }

  /**
   * Receiving side of the clear-cache broadcast. A negative id with a null name clears everything;
   * otherwise the named CMS of that version is cleared. An unknown version or CMS still answers
   * success because there is nothing to clear. Only the local variant is called, so the message is
   * not sent on again. A PersistencyException becomes an exception response, which the sender
   * treats as an error.
   */
  ClusterChannelResponseMessage clearCacheBecauseItWasClearedOnAnOtherClusterNode(long processModelVersionId, String cmsName)
  {
    try
    {
      if (cmsName == null && processModelVersionId < 0)
      {
        clearCacheOnLocalClusterNode(null);
        return ClusterChannelResponseMessage.SUCCESS_RESPONSE_MESSAGE;
      }

      IProcessModelVersion pmv = fAppMgr.getProcessModelVersion(processModelVersionId);
      if (pmv != null)
      {
        IContentManagementSystem cms = findCms(pmv, cmsName);
        if (cms != null)
        {
          clearCacheOnLocalClusterNode(cms);
        }
      }
      return ClusterChannelResponseMessage.SUCCESS_RESPONSE_MESSAGE;
    }
    catch (PersistencyException ex)
    {
      return ClusterChannelResponseMessage.createExceptionResponseMessage(ex);
    }
  }

  /**
   * Builds the query with this manager as the searchable system.
   */
  public ISearchQuery<CmsSearchField, IIndexedObject> createSearchQuery(String pattern, SearchScope<CmsSearchField> scope) {
    return SearchFactory.createSearchQuery(this, pattern, scope);
  }

}
