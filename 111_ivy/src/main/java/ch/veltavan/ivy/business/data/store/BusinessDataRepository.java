package ch.veltavan.ivy.business.data.store;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.business.data.store.internal.BusinessDataRepositoryImpl;
import ch.veltavan.ivy.business.data.store.search.Query;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

/**
 * <p>
 * This is the entry point to the business data repository. It can be used 
 * to persist data out of a BPM process. 
 */
@PublicAPI
public interface BusinessDataRepository {
  
  /**
   * Gets the active injectable business data repository.
   * Please be aware to always get the business data repository when you
   * want to use it so you will have the current active injected business data repository.
   * @deprecated please use {@link #current()}
   * @return the repository
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  @Deprecated(since = "9.1", forRemoval = true)
  public static BusinessDataRepository get() {
    // Delegates to current(), so both methods resolve the repository the same way and callers can
    // switch to current() with no change in behaviour.
    return current();
  }
  
  /**
   * Gets the active injectable business data repository.
   * Please be aware to always get the business data repository
   * when you want to use it so you will have the current active and 
   * injected business data repository.
   * @return the repository
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public static BusinessDataRepository current() {
    // The repository is resolved through the global injector at call time, which is why callers
    // should fetch it on each use instead of keeping a reference. The concrete
    // BusinessDataRepositoryImpl class is requested, and BusinessDataInfo.getContext relies on
    // that for its cast.
    return DiCore.getGlobalInjector().getInstance(BusinessDataRepositoryImpl.class);
  }
  
  /**
   * Returns the current id of the object. If id is {@code null} or empty, 
   * a generated default id will be set into object and returned, if possible.
   * 
   * <ul>
   * <li>If id exists in object, id will be returned</li>
   * <li>Else new id will be generated (UUID as String), saved in object 
   * (if possible) and returned</li>
   * <li>If id could not be set into object (in case of a not existing setId function), id will not be saved.</li>
   * </ul>
   * The same applies when using sub id fields and {@link BusinessData}<code>.assignId(int subId)</code>.
   * 
   * @param object the object with or without an id
   * @return the current id of the object
   */    
  @PublicAPI(IvyScriptVisibility.NOVICE)    
  public <T> String getId(T object);
    
  /**
   * Retrieves meta information of the business data object.
   * This is e.g. create and modified times and user names.
   * @param businessData the object
   * @return the meta info or {@code null}
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public <T> BusinessDataInfo<T> getInfo(T businessData);

  /**
   * Retrieves the only one instance of type T.
   * If more than one instance persists in the repository, an 
   * IvyBusinessDataNonUniqueException is thrown.
   * <p>
   * If the business data object type is mapped to a context object type,
   * that object is returned instead.
   * @param clazz the class type of the data
   * @return the data or {@code null} if none was found
   * @see BusinessDataInfoRepository#get(Object)
   * see @BusinessCaseData
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public <T> T get(Class<T> clazz);
      
  /**
   * Finds an object by its class type and its id.
   * If nothing was found, {@code null} is returned.
   * <p>
   * Please be aware that this method will throw an {@link IvyBusinessDataEntityClassNotValidException}
   * if the data class type is associated to an explicit context type, because business data
   * must be restricted to one business case at one time.
   * In this case, you must use one of the overloaded find methods with an explicit IBusinessCase
   * parameter.
   * 
   * @param id the id of the data
   * @param clazz the class type of the data
   * @return the data or {@code null} if none was found
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public <T> T find(final String id, Class<T> clazz);

  /**
   * Finds a business data which is restricted to a context by its class type within the context of 
   * the passed business case. This method will only return business data objects, which are
   * either restricted to the passed business case or data objects not restricted to any business case.
   * If no data was found, {@code null} is returned.
   * @param businessCase the business case that restricts the data
   * @param clazz the class type of the data.
   * @return the found data or {@code null}
   * @see BusinessDataRepository#find(String, Class)
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public <T> T find(IBusinessCase businessCase, Class<T> clazz);
  
  /**
   * Checks if a single object of a type is persistent in the repository. 
   * @param clazz the class type of the data
   * @return true if exactly one instance exists.
   * @see BusinessDataRepository#exists(String)
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public <T> boolean exists(Class<T> clazz);

  /**
   * Checks if an object is persistent in the repository. 
   * @param id the id of the data
   * @return true if the object exists.
   * @see BusinessDataRepository#exists(Class)
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public boolean exists(String id);
  
  /**
   * Defines a search via the fluent {@link Query} API.
   * @param clazz type of the data object to search for
   * @return extensible and readable search definition that returns a {@link Query}
   * @see Criteria
   * @see Query
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  <T> Query<T> search(Class<T> clazz);
      
  /**
   * Saves a business data out of the BPM. Returns the info of the business data object.
   * 
   * The business data object get a unique id by calling the function setId(String id) on the object 
   * and setting the generated id into the Object. If setId doesn't exist in object, no id will be set.
   * 
   * The save operation is automatically synced with the transaction handling of Ivy Script (see {@link Db}).
   * <p>
   * If the business data type was defined to be restricted to a business case,
   * an IvyBusinessDataEntityClassNotValidException will be thrown, if that object 
   * does not have a valid context or is bound to a business case that is different to the current one.
   * <p>
   * The input data type must not be a {@link BusinessCaseData}, otherwise, a
   * PersistenceException will be thrown.
   * <p>
   * If the data was already created, the new implementation of the data will 
   * always replace the old ones without any check for an Ivy internal version of the data. This can be done by calling
   * {@link BusinessDataRepository#isUpToDate(Object)} before saving.
   * 
   * @param object to save
   * @return the info to the newly created business data
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public <T> BusinessDataInfo<T> save(T object);
  
  /**
   * Saves / Overwrites a business data out of the BPM. Returns the info of the business data object.
   * The same mechanism as described in {@link BusinessDataRepository#save(Object)} is used.
   * Additionally: if the object already exists and a setCreatedAt(Date createdAt) function exists in the object,
   * the property createdAt of the given object is used. Otherwise, the createdAt of the already created
   * business data object is kept.  
   * 
   * @param object to save
   * @return the info to the newly created business data
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public <T> BusinessDataInfo<T> overwrite(T object);  
  
  /**
   * Saves / Overwrites a business data out of the BPM. Returns the business data object.
   * The same mechanism as described in {@link BusinessDataRepository#save(Object)} is used,
   * but always uses the given Id. (Method {@link BusinessDataRepository#getId(Object)} is not used)
   * Business data objects are overwritten, the Id is set to the given Id.
   * 
   * @param object to save
   * @param id unique string id (normally uuid)
   * @return the info to the newly created business data
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public <T> T overwrite(T object, String id);  
  
  /**
   * There are some special use cases where a business data object much be updated in a persistence transaction.
   * For direct updates please always use "BusinessData"<code>.save</code>.
   * <p>
   * Within a method call of BusinessDataUpdater.update all changes on the given object will be persisted.
   * If another thread updates the same Business Data object the same time an Exception is thrown.
   * <p>
   * This method is intended to be used in cases where the same Business Data object is potentially updated
   * by many threads at the same time and all threads must succeed with their change. One thread can do its update and finish,
   * then the next thread (in line) can do its update ... If anything goes wrong while updating data in this context, the update 
   * of the complete persistence context is rolled back. Rollbacks of parts of the persistence context are not supported.
   * Please do neither update within UNMANAGED in this context nor do anything that could throw an exception, mistakes can't
   * be rolled back here.
   * 
   * @param object as input for update
   * @param businessDataUpdater the updating function
   * @return the updated business data object
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  public <T> T update(T object, BusinessDataUpdater<T> businessDataUpdater);
  
  /**
   * Deletes a business data object from the repository.
   * 
   * @param object  to delete
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public <T> void delete(T object);
  
  /**
   * Deletes a business data object with given id from the repository.
   * 
   * @param id  id of the business data object
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public void deleteById(String id);
  
  /**
   * Checks if the Ivy internal version of a business object
   * is the same as it is in the repository. 
   * <p>
   * If it might be that the state of the business object in memory is not the same 
   * as in the repository this method can be called before actually saving.
   * </p>
   * Example: Business Data is loaded in one Business Case 
   * and can be updated later in another Business Case. So the data will be out of date,
   * as soon as the data is changed in the first Business Case, regarding the other Business Case.
   * If a data was changed in the time between loading and updating, the data is anyway out of date.  
   * 
   * @param object the business data object
   * @return {@code true} if the version of the object is up to date with the persistent version, 
   *         {@code false} if the persistent version has been incremented in the meantime.
   * @see BusinessDataInfo#getVersion()
   * @see BusinessDataInfo#getModifiedAt() 
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public <T> boolean isUpToDate(T object);
  
  /**
   * Retrieves a reloaded instance of the provided object.
   * The provided object instance will not change itself while it is a "read only" instance.
   * The provided 'old' instance is not currently persisted and referenced.
   * <p>
   * To always use an up to date object, it is recommended to retrieve every object 
   * using {@code reload} instead of using the provided object instance.
   * But please be aware that reload will always produce overhead when calling the database, 
   * it is recommended not to call reload too often. 
   * Moreover, you never should use an old object instance for updating business data. 
   * For updating purpose, use {@link #get(Class)} and {@link #save(Object)}.
   * @param object reference to reload
   * @return a reloaded instance of the provided object
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public <T> T reload(T object);

  /**
   * Retrieves business data infos of a type.
   * @param clazz the business data type
   * @return a repository to access typed business data infos
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public <T> BusinessDataInfoRepository<T> infos(Class<T> clazz);
}
