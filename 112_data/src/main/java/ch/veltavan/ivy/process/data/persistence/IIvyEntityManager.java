package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.api.PublicAPI;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Map;

/**
 * EntityManager interface to access entities in a jpa persistence unit.
 */
@PublicAPI
public interface IIvyEntityManager
{
  /** @see EntityManager#find(Class, Object) */
  @PublicAPI
  public <T> T find(Class<T> klass, Object id);

  /** Finds all entities of this type */
  @PublicAPI
  public <T> List<T> findAll(Class<T> klass);

  /** @see EntityManager#persist(Object) */
  @PublicAPI
  public <T> T persist(T entity);

  /** @see EntityManager#merge(Object) */
  @PublicAPI
  public <T> T merge(T entity);

  /** @see EntityManager#refresh(Object) */
  @PublicAPI
  public <T> T refresh(T entity);

  /** @see EntityManager#remove(Object) */
  @PublicAPI
  public <T> T remove(T entity);

  /**
   * Query operating on java classes
   * @see EntityManager#createQuery(String)
   */
  @PublicAPI
  public IIvyQuery createQuery(String ql);
  
  /** 
   * Query operating on a named / orm mapping
   * @see EntityManager#createNamedQuery(String)   
   */
  @PublicAPI
  public IIvyQuery createNamedQuery(String qlName);

  /** 
   * Query operating on the database
   * @see EntityManager#createNativeQuery(String)   
   */
  @PublicAPI
  public IIvyQuery createNativeQuery(String sqlString);

  /** 
   * @see EntityManager#createNativeQuery(String, Class)   
   */
  @PublicAPI
  public <T> IIvyQuery createNativeQuery(String sqlString, Class<T> resultClass);

  /** 
   * @see EntityManager#createNativeQuery(String, String)   
   */
  @PublicAPI
  public IIvyQuery createNativeQuery(String sqlString, String resultSetMapping);
  
  /**
   * @return underlying native entity manager
   */
  @PublicAPI
  EntityManager createEntityManager();
  
  /**
   * @return underlying native entity manager
   */
  @PublicAPI
  EntityManager createEntityManager(Map<?, ?> map);
}
