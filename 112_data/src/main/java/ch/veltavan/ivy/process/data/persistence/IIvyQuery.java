package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.api.PublicAPI;

import jakarta.persistence.FlushModeType;
import jakarta.persistence.TemporalType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Query interface
 * @see jakarta.persistence.Query 
 */
@PublicAPI
public interface IIvyQuery
{
  /** @see jakarta.persistence.Query#getResultList() using type cast */
  @PublicAPI
  public <T> List<T> getResults();

  /** @see jakarta.persistence.Query#getResultList() */
  @PublicAPI
  @Deprecated(since="9.2")
  public List<?> getResultList();

  /** @see jakarta.persistence.Query#getSingleResult() using type cast */
  @PublicAPI
  public <T> T getSingleResult();

  /** @see jakarta.persistence.Query#executeUpdate() */
  @PublicAPI
  public int executeUpdate();
  
  /** @see jakarta.persistence.Query#setMaxResults(int) */
  @PublicAPI
  public IIvyQuery setMaxResults(int maxResult);

  /** @see jakarta.persistence.Query#setFirstResult(int) */
  @PublicAPI
  public IIvyQuery setFirstResult(int startPosition);

  /** @see jakarta.persistence.Query#setHint(String, Object) */
  @PublicAPI
  public IIvyQuery setHint(String hintName, Object value);

  /** @see jakarta.persistence.Query#setParameter(String, Object) */
  @PublicAPI
  public IIvyQuery setParameter(String name, Object value);

  /**
   * @deprecated use {@link java.time.Instant} instead
   * @see jakarta.persistence.Query#setParameter(String, Date, TemporalType) */
  @Deprecated
  @PublicAPI
  public IIvyQuery setParameter(String name, Date value, TemporalType temporalType);

  /**
   *  @deprecated use {@link java.time.Instant} instead
   *  @see jakarta.persistence.Query#setParameter(String, Calendar, TemporalType) 
   */
  @Deprecated
  @PublicAPI
  public IIvyQuery setParameter(String name, Calendar value, TemporalType temporalType);

  /** @see jakarta.persistence.Query#setParameter(int, Object) */
  @PublicAPI
  IIvyQuery setParameter(int position, Object value);

  /** @see jakarta.persistence.Query#setParameter(int, Date, TemporalType) */
  @PublicAPI
  public IIvyQuery setParameter(int position, Date value, TemporalType temporalType);

  /** @see jakarta.persistence.Query#setParameter(int, Calendar, TemporalType) */
  @PublicAPI
  public IIvyQuery setParameter(int position, Calendar value, TemporalType temporalType);
  
  /** @see jakarta.persistence.Query#setFlushMode(FlushModeType) */
  @PublicAPI
  public IIvyQuery setFlushMode(FlushModeType flushMode);
}
