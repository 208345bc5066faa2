/*
 * Wraps a Jakarta Persistence query together with the IvyEntityManager and EntityManager it came
 * from. Setter calls go straight to the wrapped query and return this for chaining, without
 * running anything. The result and update methods hand a lambda to IvyEntityManager.execute,
 * naming the operation and passing the stored EntityManager and a flag that is true only for
 * executeUpdate.
 */
package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.process.data.persistence.IIvyQuery;

import jakarta.persistence.EntityManager;
import jakarta.persistence.FlushModeType;
import jakarta.persistence.Query;
import jakarta.persistence.TemporalType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A query of an {@link IvyEntityManager}. The setters configure the query; the result and update
 * methods run it like the other operations of the entity manager (with error handling, an update
 * within a transaction), on the entity manager the query was created with.
 */
public class IvyQuery implements IIvyQuery
{
  private final Query query;
  private final IvyEntityManager ivyEntityManager;
  private final EntityManager em;

  IvyQuery(Query query, IvyEntityManager ivyEntityManager, EntityManager em)
  {
    this.query = query;
    this.ivyEntityManager = ivyEntityManager;
    this.em = em;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> List<T> getResults()
  {
    // Unchecked cast: the element types are not checked here, so a wrong T only shows up as a
    // ClassCastException where the caller uses an element.
    return (List<T>) getResultList();
  }

  @Override
  public List<?> getResultList()
  {
    // The lambda ignores its entity manager argument and runs the query object held in this
    // wrapper.
    return ivyEntityManager.execute("getResultList", em, false, entityManager -> query.getResultList());
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getSingleResult()
  {
    // As with getResults, T is not checked. By the Jakarta Persistence contract, getSingleResult
    // throws when there is no row or more than one row.
    return (T) ivyEntityManager.execute("getSingleResult", em, false, entityManager -> query.getSingleResult());
  }

  @Override
  public int executeUpdate()
  {
    // The only call that passes true to execute; it returns the count of rows the statement
    // updated or deleted.
    return ivyEntityManager.execute("executeUpdate", em, true, entityManager -> query.executeUpdate());
  }

  @Override
  public IIvyQuery setMaxResults(int maxResult)
  {
    // Setters only change the wrapped query, so their order does not matter as long as they all
    // come before a result or update method.
    query.setMaxResults(maxResult);
    return this;
  }

  @Override
  public IIvyQuery setFirstResult(int startPosition)
  {
    query.setFirstResult(startPosition);
    return this;
  }

  @Override
  public IIvyQuery setHint(String hintName, Object value)
  {
    query.setHint(hintName, value);
    return this;
  }

  @Override
  public IIvyQuery setParameter(String name, Object value)
  {
    query.setParameter(name, value);
    return this;
  }

  @Override
  @Deprecated
  public IIvyQuery setParameter(String name, Date value, TemporalType temporalType)
  {
    query.setParameter(name, value, temporalType);
    return this;
  }

  @Override
  @Deprecated
  public IIvyQuery setParameter(String name, Calendar value, TemporalType temporalType)
  {
    query.setParameter(name, value, temporalType);
    return this;
  }

  @Override
  public IIvyQuery setParameter(int position, Object value)
  {
    query.setParameter(position, value);
    return this;
  }

  @Override
  @SuppressWarnings("deprecation")
  public IIvyQuery setParameter(int position, Date value, TemporalType temporalType)
  {
    query.setParameter(position, value, temporalType);
    return this;
  }

  @Override
  @SuppressWarnings("deprecation")
  public IIvyQuery setParameter(int position, Calendar value, TemporalType temporalType)
  {
    query.setParameter(position, value, temporalType);
    return this;
  }

  @Override
  public IIvyQuery setFlushMode(FlushModeType flushMode)
  {
    query.setFlushMode(flushMode);
    return this;
  }

  @Override
  public String toString()
  {
    return "IvyQuery of " + ivyEntityManager;
  }
}
