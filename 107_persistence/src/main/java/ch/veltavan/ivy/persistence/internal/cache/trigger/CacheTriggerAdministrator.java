/*
 * Turns cache-invalidation annotations on persistent classes into triggers that clear caches when
 * an object is deleted, or when a related object is added to or removed from an association.
 * registerTriggers only queues creator objects. The queued creators are turned into triggers the
 * next time an execute method runs. A creator that cannot yet resolve its service or foreign class
 * stays queued and is retried on a later call. Delete triggers are indexed by the class whose
 * deletion fires them, and association triggers by a pair of class and relation table name. Each
 * execute method copies the matching triggers under a lock and runs them after releasing it, while
 * unregisterTriggers removes both queued creators and built triggers tied to one cache service.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.AbstractPersistencyService;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.trigger.IOnAddOrRemoveRelatedCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteThisInvalidateForeignCache;
import ch.veltavan.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Administrate all cache triggers.
 * A cache trigger can contain a invalidate cache on delete. Or it can
 * contain an invalidate cache on add/remove related object. Meaning that
 * a related object which has the foreign key of this object was removed
 * or added.
 * The cache triggers will be automatically created lazy, when a cache will
 * be invalidated.
 */
public class CacheTriggerAdministrator
{
  /**
   * Source of class persistency services, looked up by class name in
   * findCacheClassPersistencyService.
   */
  private final AbstractPersistencyService fPersistencyService;

  /**
   * Class where caches to inlidate have the foreign key.
   * Also contain all directly referenced caches.
   * See also fOnDeleteIndirectTriggers.
   */
  @SuppressWarnings("unchecked")
  private final Map<Class<? extends IPersistentObject>, Set<OnDeleteTrigger<? extends IPersistentObject>>> fOnDeleteDirectTriggers =
          new HashMap<>();

  /**
   * Contains all cache invalidators, which should be triggered by the
   * given class. fOnDeleteDirectTriggers only contains the direct invalidators.
   * But this set invoked all direct and indirect (nested) invalidators.
   * Nested means: Invalidating a cache will cause the invalidation of another
   * cache.
   */
  @SuppressWarnings("unchecked")
  private final Map<Class<? extends IPersistentObject>, Set<OnDeleteTrigger<? extends IPersistentObject>>> fOnDeleteIndirectTriggers =
          new HashMap<>();

  /**
   * Class which caches will be invalidated, where a related object was
   * added or deleted. Usually apply for collections.
   */
  @SuppressWarnings("unchecked")
  private final Map<Pair<Class<? extends IPersistentObject>, String>, Set<OnAddOrRemoveRelatedTrigger<? extends IPersistentObject>>> fOnAddOrRemoveRelatedTriggers =
          new HashMap<>();

  /**
   * Triggers which are going to be registered, but are lazy created.
   */
  private final List<AbstractOnDeleteCacheInvalidatorCreator> fOnDeleteTriggersToCreate =
          new ArrayList<>();

  /**
   * Triggers which are going to be registered, but are lazy created.
   */
  private final List<OnAddOrRemoveRelatedCacheInvalidatorCreator> fOnAddOrRemoveRelatedTriggersToCreate =
          new ArrayList<>();

  public CacheTriggerAdministrator(AbstractPersistencyService persistencyService)
  {
    fPersistencyService = persistencyService;
  }

  /**
   * Runs the delete triggers for a deleted object of persistentClass. Direct triggers receive the
   * deleted object's key and parent key. Indirect triggers, reached through cascading caches,
   * receive null for both.
   */
  public void executeOnDeleteTriggers(Class<? extends IPersistentObject> persistentClass, Object keyOfDeletedObject, Object parentKeyOfDeleteObject)
  {
    Set<OnDeleteTrigger<? extends IPersistentObject>> directTriggers;
    Set<OnDeleteTrigger<? extends IPersistentObject>> indirectTriggers;
    // The lock on fOnDeleteDirectTriggers also guards fOnDeleteIndirectTriggers. Queued creators
    // are resolved first, so triggers registered since the last delete are included in this run.
    synchronized (fOnDeleteDirectTriggers)
    {
      createAllOnDeleteTriggers();
      directTriggers = getDirectTriggers(persistentClass);
      indirectTriggers = getIndirectTriggers(persistentClass);
    }
    // Triggers run outside the lock and on copies, so an unregister during execution does not
    // change the sets being iterated here.
    for (OnDeleteTrigger<? extends IPersistentObject> trigger : directTriggers)
    {
      trigger.execute(keyOfDeletedObject, parentKeyOfDeleteObject);
    }
    // Example: deleting an A invalidates B's cache through a cascading trigger, and B has a
    // trigger that invalidates C's cache. That B-to-C trigger is in A's indirect set and runs here
    // with null keys.
    for (OnDeleteTrigger<? extends IPersistentObject> trigger : indirectTriggers)
    {
      trigger.execute(null, null);
    }
  }

  /**
   * Invalidates association caches after an object was added to or removed from an association.
   * Triggers are found under persistentClass and the association's relation table name, and
   * foreignKey is passed unchanged to each one.
   */
  public void executeOnAddOrRemoveRelatedTriggers(Class<? extends IPersistentObject> persistentClass, Association association, Object foreignKey)
  {
    Set<OnAddOrRemoveRelatedTrigger<? extends IPersistentObject>> triggers;
    // Queued association creators are resolved under this lock before the lookup, so newly
    // registered ones already take part.
    synchronized (fOnAddOrRemoveRelatedTriggers)
    {
      createAllOnAddOrRemoveRelatedTriggers();
      triggers = getAddOrRemoveReleatedTriggers(persistentClass, association);
    }
    for (OnAddOrRemoveRelatedTrigger<? extends IPersistentObject> trigger : triggers)
    {
      trigger.execute(association, foreignKey);
    }
  }

  /**
   * The key must equal the one built in addTrigger from the creator's foreign class and
   * association table. Returns an insertion-ordered copy, or an immutable empty set when nothing
   * is registered.
   */
  @SuppressWarnings({ "unchecked" })
  private Set<OnAddOrRemoveRelatedTrigger<? extends IPersistentObject>> getAddOrRemoveReleatedTriggers(Class<? extends IPersistentObject> persistentClass,
          Association association)
  {
    Pair<Class<? extends IPersistentObject>, String> key =
            new Pair<>(persistentClass, association.relationTableName());
    Set<OnAddOrRemoveRelatedTrigger<? extends IPersistentObject>> triggers =
            fOnAddOrRemoveRelatedTriggers.get(key);
    if (triggers==null)
    {
      return Collections.emptySet();
    }
    return new LinkedHashSet<>(triggers);
  }

  /**
   * Copy of the indirect set of persistentClass, or an immutable empty set when the class has no
   * cascading chain.
   */
  private Set<OnDeleteTrigger<? extends IPersistentObject>> getIndirectTriggers(Class<? extends IPersistentObject> persistentClass)
  {
    Set<OnDeleteTrigger<? extends IPersistentObject>> indirectTriggers =
            fOnDeleteIndirectTriggers.get(persistentClass);
    if (indirectTriggers==null)
    {
      return Collections.emptySet();
    }
    return new LinkedHashSet<>(indirectTriggers);
  }

  /**
   * Copy of the direct set, or an immutable empty set when no trigger is filed under
   * persistentClass.
   */
  private Set<OnDeleteTrigger<? extends IPersistentObject>> getDirectTriggers(Class<? extends IPersistentObject> persistentClass)
  {
    Set<OnDeleteTrigger<? extends IPersistentObject>> directTriggers =
            fOnDeleteDirectTriggers.get(persistentClass);
    if (directTriggers==null)
    {
      return Collections.emptySet();
    }
    return new LinkedHashSet<>(directTriggers);
  }

  /**
   * Only ever called while holding the lock on fOnDeleteDirectTriggers. A creator whose service or
   * foreign class cannot be resolved yet stays in the list and is retried on the next delete.
   * Indirect sets of all classes are rebuilt when any new direct triggers were added.
   */
  private void createAllOnDeleteTriggers()
  {
    // Locks are taken in the order fOnDeleteDirectTriggers, then fOnDeleteTriggersToCreate.
    // registerTrigger takes only the inner lock, so registering never waits on a running delete
    // for long.
    synchronized (fOnDeleteTriggersToCreate)
    {
      List<AbstractOnDeleteCacheInvalidatorCreator> addedTriggers =
              new ArrayList<>();
      for (AbstractOnDeleteCacheInvalidatorCreator triggerCreator :
              fOnDeleteTriggersToCreate)
      {
        // addTrigger returns false when the creator cannot resolve yet. Such creators are not
        // collected and therefore remain queued.
        if (addTrigger(triggerCreator))
        {
          addedTriggers.add(triggerCreator);
        }
      }
      // Indirect sets depend on the whole direct map, so a new direct trigger can extend chains
      // that start at other classes. For that reason every class with direct triggers is
      // recomputed, not only the new trigger's class.
      if (!addedTriggers.isEmpty())
      {
        for (Class<? extends IPersistentObject> persistentClass : fOnDeleteDirectTriggers.keySet())
        {
          updateIndirectTriggers(persistentClass);
        }
      }
      // Removal happens after the loop, because removing from the list while iterating it with
      // for-each would throw ConcurrentModificationException.
      fOnDeleteTriggersToCreate.removeAll(addedTriggers);
    }
  }

  /**
   * Same lazy resolution as for delete creators. Association triggers have no indirect structure,
   * so nothing is recomputed afterwards.
   */
  private void createAllOnAddOrRemoveRelatedTriggers()
  {
    synchronized (fOnAddOrRemoveRelatedTriggersToCreate)
    {
      List<OnAddOrRemoveRelatedCacheInvalidatorCreator> addedTriggers =
              new ArrayList<>();
      for (OnAddOrRemoveRelatedCacheInvalidatorCreator cacheInvalidatorCreator :
              fOnAddOrRemoveRelatedTriggersToCreate)
      {
        if (addTrigger(cacheInvalidatorCreator))
        {
          addedTriggers.add(cacheInvalidatorCreator);
        }
      }
      fOnAddOrRemoveRelatedTriggersToCreate.removeAll(addedTriggers);
    }
  }

  /**
   * Builds an association trigger filed under the creator's foreign class and association table.
   * Returns false and leaves the map untouched when the foreign class is not resolvable yet.
   */
  private boolean addTrigger(OnAddOrRemoveRelatedCacheInvalidatorCreator cacheInvalidatorCreator)
  {
    Class<? extends IPersistentObject> foreignPersistentClass = cacheInvalidatorCreator.getForeignPersistentClass(this);
    if (foreignPersistentClass==null)
    {
      return false;
    }
    String associationTable = cacheInvalidatorCreator.getAssociationTable();
    Pair<Class<? extends IPersistentObject>, String> key =
            new Pair<>(foreignPersistentClass, associationTable);
    Set<OnAddOrRemoveRelatedTrigger<? extends IPersistentObject>> triggers =
            fOnAddOrRemoveRelatedTriggers.get(key);
    if (triggers==null)
    {
      triggers = new LinkedHashSet<>();
      fOnAddOrRemoveRelatedTriggers.put(key, triggers);
    }
    // The creator's own cache service is used as is, with no resolution step, so only the foreign
    // class can delay creation.
    OnAddOrRemoveRelatedTrigger<? extends IPersistentObject> trigger =
            new OnAddOrRemoveRelatedTrigger<>(
                    cacheInvalidatorCreator.getClassPersistencyService(),
                    cacheInvalidatorCreator.createCacheInvalidator());
    triggers.add(trigger);
    return true;
  }

  /**
   * Builds a delete trigger filed under the foreign class, so deleting an object of that class
   * will invalidate the cache of cps. Both cps and the foreign class must resolve; otherwise the
   * method returns false and changes nothing.
   */
  private boolean addTrigger(AbstractOnDeleteCacheInvalidatorCreator cacheInvalidatorCreator)
  {
    CacheClassPersistencyService<? extends IPersistentObject> cps =
            cacheInvalidatorCreator.getClassPersistencyService(this);
    Class<? extends IPersistentObject> foreignPersistentClass =
            cacheInvalidatorCreator.getForeignPersistentClass(this);
    if (cps==null || foreignPersistentClass==null)
    {
      return false;
    }
    OnDeleteTrigger<? extends IPersistentObject> onDeleteTrigger =
            new OnDeleteTrigger(cps, cacheInvalidatorCreator.createCacheInvalidator(),
                    cacheInvalidatorCreator.isCascading());
    Set<OnDeleteTrigger<? extends IPersistentObject>> triggers =
            fOnDeleteDirectTriggers.get(foreignPersistentClass);
    if (triggers==null)
    {
      triggers = new LinkedHashSet<>();
      fOnDeleteDirectTriggers.put(foreignPersistentClass, triggers);
    }
    // OnDeleteTrigger does not override equals, so set membership is by identity and each
    // successful call adds one more trigger.
    triggers.add(onDeleteTrigger);
    return true;
  }

  /**
   * Recomputes the indirect set of persistentClass. An existing set is reused and only added to,
   * so entries already in it are kept. A new set is stored only when it ends up non-empty, so
   * classes without cascading chains get no entry.
   */
  private void updateIndirectTriggers(Class<? extends IPersistentObject> persistentClass)
  {
    boolean put = false;
    Set<OnDeleteTrigger<? extends IPersistentObject>> directTriggers =
            fOnDeleteDirectTriggers.get(persistentClass);
    Set<OnDeleteTrigger<? extends IPersistentObject>> indirectTriggers =
            fOnDeleteIndirectTriggers.get(persistentClass);
    Set<Class<? extends IPersistentObject>> visitedClasses = new HashSet<>();
    if (indirectTriggers==null)
    {
      indirectTriggers = new LinkedHashSet<>();
      put = true;
    }
    // topLevel true keeps persistentClass's own direct triggers out of its indirect set; those run
    // separately with the real keys.
    updateIndirectTrigger(directTriggers, indirectTriggers, visitedClasses, true);
    if (put && !indirectTriggers.isEmpty())
    {
      fOnDeleteIndirectTriggers.put(persistentClass, indirectTriggers);
    }
  }

  /**
   * Depth-first walk along the chain of caches. Each non-top-level trigger is added. When a
   * trigger cascades and its cache class was not visited yet, the direct triggers filed under that
   * cache class are walked in turn. A non-cascading trigger is still added but ends its branch.
   */
  private void updateIndirectTrigger(
          Set<OnDeleteTrigger<? extends IPersistentObject>> directTriggers,
          Set<OnDeleteTrigger<? extends IPersistentObject>> indirectTriggers,
          Set<Class<? extends IPersistentObject>> visitedClasses, boolean topLevel)
  {
    // A class with no direct triggers has no entry, so the lookup gives null and this branch ends.
    if (directTriggers==null)
    {
      return;
    }
    for (OnDeleteTrigger<? extends IPersistentObject> directTrigger : directTriggers)
    {
      if (!topLevel)
      {
        indirectTriggers.add(directTrigger);
      }
      Class<? extends IPersistentObject> persistentClass =
              directTrigger.fClassCacheToInvalidate.getPersistentClass();
      if (!visitedClasses.contains(persistentClass) && directTrigger.fIsCascading)
      {
        // The class is marked before recursing, so a cycle such as B to C to B is walked only once
        // per class.
        visitedClasses.add(persistentClass);
        updateIndirectTrigger(fOnDeleteDirectTriggers.get(persistentClass),
                indirectTriggers, visitedClasses, false);
      }
    }
  }

  /**
   * Each registerTrigger overload only queues a creator under the queue's lock. Nothing is
   * resolved until the next execute call.
   */
  @SuppressWarnings("unchecked")
  void registerTrigger(CacheClassPersistencyService<? extends IPersistentObject> classPersistencyService,
          OnDeleteForeignInvalidateThisCache triggerAnnotation)
  {
    synchronized (fOnDeleteTriggersToCreate)
    {
      fOnDeleteTriggersToCreate.add(
              new OnDeleteForeignInvalidateThisCacheInvalidatorCreator(
                      classPersistencyService, triggerAnnotation));
    }
  }

  @SuppressWarnings("unchecked")
  void registerTrigger(CacheClassPersistencyService<? extends IPersistentObject> classPersistencyService,
          OnDeleteThisInvalidateForeignCache triggerAnnotation)
  {
    synchronized (fOnDeleteTriggersToCreate)
    {
      fOnDeleteTriggersToCreate.add(
              new OnDeleteThisInvalidateForeignCacheInvalidatorCreator(
                      classPersistencyService, triggerAnnotation));
    }
  }

  @SuppressWarnings("unchecked")
  void registerTrigger(CacheClassPersistencyService<? extends IPersistentObject> classPersistencyService,
          OnDeleteParentInvalidateThisCache triggerAnnotation)
  {
    synchronized (fOnDeleteTriggersToCreate)
    {
      fOnDeleteTriggersToCreate.add(
              new OnDeleteParentInvalidateThisCacheInvalidatorCreator(
                      classPersistencyService, triggerAnnotation));
    }
  }

  /**
   * The association variant also carries the Association read from the annotated static field.
   */
  @SuppressWarnings("unchecked")
  void registerTrigger(
          CacheClassPersistencyService<? extends IPersistentObject> classPersistencyService,
          OnAddOrRemoveRelatedInvalidateAssociationCache triggerAnnotation,
          Association association)
  {
    synchronized (fOnAddOrRemoveRelatedTriggersToCreate)
    {
      fOnAddOrRemoveRelatedTriggersToCreate.add(
              new OnAddOrRemoveRelatedCacheInvalidatorCreator(
                      classPersistencyService, triggerAnnotation, association));
    }
  }

  /**
   * Returns the named service only when it is cache-backed, otherwise null. That includes a null
   * lookup result, since instanceof is false for null.
   */
  CacheClassPersistencyService<? extends IPersistentObject> findCacheClassPersistencyService(String className)
  {
    IClassPersistencyService<? extends IPersistentObject> classPersistencyService =
            fPersistencyService.getClassPersistencyService(className);

    if (classPersistencyService instanceof CacheClassPersistencyService<?>)
    {
      return (CacheClassPersistencyService<?>) classPersistencyService;
    }
    return null;
  }

  /**
   * One resolved delete trigger: the cache service to clear, the invalidator passed to it, and
   * whether the walk in updateIndirectTrigger continues from this cache's class.
   */
  private static class OnDeleteTrigger<T extends IPersistentObject>
  {
    private final CacheClassPersistencyService<T> fClassCacheToInvalidate;
    private final IOnDeleteCacheInvalidator<T> fOnDeleteCacheInvalidator;

    /**
     * Contains info, if the trigger will invalidate a related cache on delete.
     * Means, the trigger should continue to look for other triggers. 
     * (the others triggers will be also invoked).
     */
    public boolean fIsCascading;

    private OnDeleteTrigger(
            CacheClassPersistencyService<T> classCacheToInvalidate,
            IOnDeleteCacheInvalidator<T> onDeleteCacheInvalidator,
            boolean isCascading)
    {
      fClassCacheToInvalidate = classCacheToInvalidate;
      fOnDeleteCacheInvalidator = onDeleteCacheInvalidator;
      fIsCascading = isCascading;
    }

    /**
     * Delegates to the cache service with the invalidator and both keys. For indirect runs both
     * keys are null.
     */
    public void execute(Object keyOfDeletedObject, Object parentKeyOfDeletedObject)
    {
      fClassCacheToInvalidate.invalidateCache(fOnDeleteCacheInvalidator, keyOfDeletedObject,
              parentKeyOfDeletedObject);
    }

    public CacheClassPersistencyService<T> getClassCacheToInvalidate()
    {
      return fClassCacheToInvalidate;
    }

    @Override
    public String toString()
    {
      StringBuilder builder = new StringBuilder();
      builder.append(getClass().getSimpleName());
      builder.append("[classCacheToInvalidate=");
      builder.append(fClassCacheToInvalidate);
      builder.append(", onDeleteCacheInvalidator=");
      builder.append(fOnDeleteCacheInvalidator);
      builder.append("]");
      return builder.toString();
    }
  }

  /**
   * One resolved association trigger: the cache service to clear and the invalidator that selects
   * which association keys go.
   */
  private static class OnAddOrRemoveRelatedTrigger<T extends IPersistentObject>
  {
    private final CacheClassPersistencyService<T> fClassCacheToInvalidate;
    private final IOnAddOrRemoveRelatedCacheInvalidator fCacheInvalidator;

    public OnAddOrRemoveRelatedTrigger(
            CacheClassPersistencyService<T> classCacheToInvalidate,
            IOnAddOrRemoveRelatedCacheInvalidator cacheInvalidator)
    {
      fClassCacheToInvalidate = classCacheToInvalidate;
      fCacheInvalidator = cacheInvalidator;
    }

    /**
     * Hands the invalidator, the association and the changed foreign key to the cache service.
     */
    public void execute(Association association, Object foreignKey)
    {
      fClassCacheToInvalidate.invalidateAssociationCache(fCacheInvalidator, association, foreignKey);
    }

    @Override
    public String toString()
    {
      StringBuilder builder = new StringBuilder();
      builder.append(getClass().getSimpleName());
      builder.append("[classCacheToInvalidate=");
      builder.append(fClassCacheToInvalidate);
      builder.append(", onAddOrRemoveRelatedCacheInvalidator=");
      builder.append(fCacheInvalidator);
      builder.append("]");
      return builder.toString();
    }

    public CacheClassPersistencyService<T> getClassCacheToInvalidate()
    {
      return fClassCacheToInvalidate;
    }

  }

  /**
   * Scans a persistent class for trigger annotations and queues one creator per annotation found.
   * The class-level parent annotation comes first. Then each declared field is checked for the
   * foreign, this and association annotations, which may all sit on the same field. Inherited
   * fields are not inspected, since getDeclaredFields does not return them.
   */
  @SuppressWarnings("unchecked")
  public void registerTriggers(
          CacheClassPersistencyService<? extends IPersistentObject> classPersistencyService)
  {
    Class<? extends IPersistentObject> persistentClass = classPersistencyService.getPersistentClass();

    OnDeleteParentInvalidateThisCache parentAnnotation =
            persistentClass.getAnnotation(OnDeleteParentInvalidateThisCache.class);
    if (parentAnnotation!=null)
    {
      registerTrigger(classPersistencyService, parentAnnotation);
    }

    for (Field field  : persistentClass.getDeclaredFields())
    {
      OnDeleteForeignInvalidateThisCache onDeleteForeign =
              field.getAnnotation(OnDeleteForeignInvalidateThisCache.class);
      if (onDeleteForeign!=null)
      {
        registerTrigger(classPersistencyService, onDeleteForeign);
      }

      OnDeleteThisInvalidateForeignCache onDeleteThis =
              field.getAnnotation(OnDeleteThisInvalidateForeignCache.class);
      if (onDeleteThis!=null)
      {
        registerTrigger(classPersistencyService, onDeleteThis);
      }

      OnAddOrRemoveRelatedInvalidateAssociationCache onDeleteOrAddAssociation =
              field.getAnnotation(OnAddOrRemoveRelatedInvalidateAssociationCache.class);
      if (onDeleteOrAddAssociation!=null)
      {
        // The association annotation is honoured only on a field whose type is exactly
        // Association; on any other field it is ignored without error.
        if (Association.class.equals(field.getType()))
        {
          Association association;
          try
          {
            // get(null) reads a static field. A non-static field would make it throw
            // NullPointerException, and a field not accessible from here gives
            // IllegalAccessException, rethrown unchecked.
            association = (Association) field.get(null);
          }
          catch (IllegalAccessException ex)
          {
            throw new IllegalStateException(ex);
          }
          registerTrigger(classPersistencyService, onDeleteOrAddAssociation, association);
        }
      }
    }
  }

  /**
   * Removes everything tied to the service, delete triggers first and association triggers second.
   * Each part takes its own locks, so the two removals are not one atomic step.
   */
  public void unregisterTriggers(CacheClassPersistencyService<? extends IPersistentObject> classPersistencyService)
  {
    unregisterOnDeleteTriggers(classPersistencyService);
    unregisterOnAddOrRemoveRelatedTriggers(classPersistencyService);
  }

  /**
   * Queued creators are dropped when they belong to the service or name its class as their foreign
   * class.
   */
  private void unregisterOnAddOrRemoveRelatedTriggers(CacheClassPersistencyService<? extends IPersistentObject> classPersistencyService)
  {
    synchronized (fOnAddOrRemoveRelatedTriggersToCreate)
    {
      Set<OnAddOrRemoveRelatedCacheInvalidatorCreator> toRemove = new HashSet<>();
      for (OnAddOrRemoveRelatedCacheInvalidatorCreator creator : fOnAddOrRemoveRelatedTriggersToCreate)
      {
        // An unresolved foreign class comes back as null, which equals never matches, so such a
        // creator is kept unless it belongs to the service.
        if (classPersistencyService.equals(creator.getClassPersistencyService())
                || classPersistencyService.getPersistentClass()
                .equals(creator.getForeignPersistentClass(this)))
        {
          toRemove.add(creator);
        }
      }
      fOnAddOrRemoveRelatedTriggersToCreate.removeAll(toRemove);
    }

    synchronized (fOnAddOrRemoveRelatedTriggers)
    {
      // First take out all triggers registered for associations of the given class.
      HashSet<Pair<Class<? extends IPersistentObject>, String>> keysToRemove =
              new HashSet<>();
      for (Pair<Class<? extends IPersistentObject>, String> key : fOnAddOrRemoveRelatedTriggers.keySet())
      {
        // Keys are collected first and removed after the loop, so the map is not changed while its
        // key set is being iterated.
        if (classPersistencyService.getPersistentClass().equals(key.getLeft()))
        {
          keysToRemove.add(key);
        }
      }
      for (Pair<Class<? extends IPersistentObject>, String> key : keysToRemove)
      {
        fOnAddOrRemoveRelatedTriggers.remove(key);
      }

      // Now take out all Collection invalidators where the given class persistency is used.
      keysToRemove.clear();
      // In the remaining sets, triggers that clear this service's cache are removed. A set left
      // empty has its key dropped, so later lookups fall back to the immutable empty set.
      for (Map.Entry<Pair<Class<? extends IPersistentObject>, String>, Set<OnAddOrRemoveRelatedTrigger<? extends IPersistentObject>>> entry : fOnAddOrRemoveRelatedTriggers.entrySet())
      {
        Set<OnAddOrRemoveRelatedTrigger<? extends IPersistentObject>> triggersToRemove =
                new HashSet<>();
        for (OnAddOrRemoveRelatedTrigger<? extends IPersistentObject> trigger : entry.getValue())
        {
          if (classPersistencyService.equals(trigger.getClassCacheToInvalidate()))
          {
            triggersToRemove.add(trigger);
          }
        }
        entry.getValue().removeAll(triggersToRemove);
        if (entry.getValue().isEmpty())
        {
          keysToRemove.add(entry.getKey());
        }
      }
      for (Pair<Class<? extends IPersistentObject>, String> key : keysToRemove)
      {
        fOnAddOrRemoveRelatedTriggers.remove(key);
      }
    }
  }

  /**
   * Removes all on delete triggers of the given class persistency from the given trigger map.
   */
  private void unregisterOnDeleteTriggers(
          Map<Class<? extends IPersistentObject>, Set<OnDeleteTrigger<? extends IPersistentObject>>> triggers,
          CacheClassPersistencyService<? extends IPersistentObject> classPersistencyService)
  {
    // For the given class persistency, take out all on delete triggers.
    triggers.remove(classPersistencyService.getPersistentClass());
    
    // Now take out all on delete invalidators where the given class persistency is used.
    Set<Class<? extends IPersistentObject>> keysToRemove =
            new HashSet<>();
    // Collects emptied keys during iteration and removes them afterwards, for the same reason as
    // in the association case.
    for (Map.Entry<Class<? extends IPersistentObject>, Set<OnDeleteTrigger<? extends IPersistentObject>>> entry : triggers.entrySet())
    {
      Set<OnDeleteTrigger<? extends IPersistentObject>> triggersToRemove =
              new HashSet<>();
      for (OnDeleteTrigger<? extends IPersistentObject> trigger : entry.getValue())
      {
        if (classPersistencyService.equals(trigger.getClassCacheToInvalidate()))
        {
          triggersToRemove.add(trigger);
        }
      }
      entry.getValue().removeAll(triggersToRemove);
      if (entry.getValue().isEmpty())
      {
        keysToRemove.add(entry.getKey());
      }
    }
    for (Class<? extends IPersistentObject> key : keysToRemove)
    {
      triggers.remove(key);
    }
  }

  /**
   * Unregister all on delete triggers. In fOnDeleteTriggersToCreate are triggers which need to be lazy created.
   */
  private void unregisterOnDeleteTriggers(
          CacheClassPersistencyService<? extends IPersistentObject> classPersistencyService)
  {
    // Queued delete creators are dropped by the same rule as association creators: owned by the
    // service, or foreign class equal to its class.
    synchronized (fOnDeleteTriggersToCreate)
    {
      Set<AbstractOnDeleteCacheInvalidatorCreator> toRemove = new HashSet<>();
      for (AbstractOnDeleteCacheInvalidatorCreator creator : fOnDeleteTriggersToCreate)
      {
        if (classPersistencyService.equals(creator.getClassPersistencyService(this))
                || classPersistencyService.getPersistentClass()
                .equals(creator.getForeignPersistentClass(this)))
        {
          toRemove.add(creator);
        }
      }

      fOnDeleteTriggersToCreate.removeAll(toRemove);
    }

    // Both maps are cleaned under the lock that executeOnDeleteTriggers holds while reading them,
    // so a delete sees either the old state or the cleaned one.
    synchronized (fOnDeleteDirectTriggers)
    {
      unregisterOnDeleteTriggers(fOnDeleteDirectTriggers, classPersistencyService);
      unregisterOnDeleteTriggers(fOnDeleteIndirectTriggers, classPersistencyService);
    }
  }

}
