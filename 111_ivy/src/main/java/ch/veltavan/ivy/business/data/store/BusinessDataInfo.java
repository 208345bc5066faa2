package ch.veltavan.ivy.business.data.store;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.business.data.store.internal.BusinessDataRepositoryImpl;

import java.util.Date;

/**
 * <p>
 * Information about meta data of an business data instance. The information is available
 * in Meta Data of the Business Data. The business data info can be retrieved by using {@link BusinessDataRepository#getInfo}.
 *
 * There are two possibilities to get an BusinessData info. 
 * The first one is to directly {@code create} a new BusinessData. The info will be prepared for this created BusinessData.
 * The second possibility is to retrieve the {@code BusinessDataInfo} by loading the yet persistent available {@code BusinessData} data. 
 * 
 * <p>The difference of the properties {@code CreatedAt} and {@code ModifiedAt} can be used to detect if two BusinessData types are identical. 
 * In Ivy Script this can be done by using {@link BusinessData}.<code>sameAs()</code> <p>
 */
@PublicAPI
public interface BusinessDataInfo<T>
{
  /**
   * The business data id
   * @return id
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  String getId();
    
  /**
  * A inner version of the business data object. On every save, the version will be automatically incremented.  
  * <p>The version can be used to detect two business data types are identical. In Ivy Script use {@link BusinessData}.<code>sameAs(Object)</code> for that. <p>
  * @return version
  */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  long getVersion();
  
  /**
   * The qualified name of the business data type.
   * @return type name
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  String getTypeName();
  
  /**
   * The business data type class.
   * @return type
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Class<T> getType();
  
  /**
   * The create at timestamp.
   * @return date
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Date getCreatedAt();
    
  /**
   * The user name who created the business data.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  String getCreatedByUserName();

  /**
   * The application id in which the business data was created.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  long getCreatedByAppId();

  /**
   * The modified at timestamp. Will always be the newest timestamp.
   * @return date
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Date getModifiedAt();
  
  /**
   * The user name who last modified the business data.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  String getModifiedByUserName();

  /**
   * The application id in which the business data was modified.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  long getModifiedByAppId();
  
  @PublicAPI(IvyScriptVisibility.EXPERT)
  String getRawValue();
  
  /**
   * @return id of the security system on which this info was created.
   */
  long getSecuritySystemId();
  
  /**
   * Returns the context of this data's type.
   * @return the context object or {@code null} if it does not exist
   */
  default <C> C getContext()
  {
    // The cast holds because current() asks the injector for BusinessDataRepositoryImpl itself,
    // and getContext(info) exists only on the implementation, not on the public repository
    // interface.
    @SuppressWarnings("unchecked")
    BusinessDataRepositoryImpl repo = (BusinessDataRepositoryImpl)BusinessDataRepository.current();
    // The repository is looked up again on every call, so the context always comes from the
    // repository injected at that moment. The generic C is unchecked, so a caller that assigns the
    // result to the wrong type gets a ClassCastException at its own site.
    return repo.getContext(this);
  }
}
