package ch.veltavan.ivy.security;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Locale;

/**
 * Abstract interface for java clients of the {@link ISecurityManager}. Can be
 * implemented for example by a factory class or an EJB to have a higher level of
 * thread and/or transaction management of persistency interface
 * {@link IPersistentTransaction}.
 */
public interface ISecurityManagerDelegator
{
	/**
	 * Gets the language id for a given {@link Locale}.
	 * @param locale see above
	 * @return id or null if error occured
	 * @throws PersistencyException in case of a persistency failure
	 * @see ISecurityManager#getLanguageIdentifier(Locale)
	 */
	public Long getLanguageIdentifier(Locale locale) throws PersistencyException;
	
	/**
	 * Gets a {@link Locale} for a given ID of a language in the system db
	 * @param id see above
	 * @return the language found by given ID
	 * @throws PersistencyException in case of a persistency failure
	 * @see ISecurityManager#getLanguageLocale(Long)
	 */
	public Locale getLanguageLocale(Long id) throws PersistencyException;
	
	/**
	 * Finds appropriate securityContext for passed security descriptor.
	 * Used for example to log in application users. Normally application user has different securityContext than 
   * system users (which are many times members of systemSecurityContext).
   * 
	 * @param txController transaction controller
	 * @param pSecDesc security descriptor
	 * @return the security context found by given security descriptor
	 * @throws PersistencyException in case of a persistency failure
	 */
	public ISecurityContext findSecurityContext(IPersistentTransaction txController, ISecurityDescriptor pSecDesc)
			throws PersistencyException;
	
	/**
	 * Finds security context for passed security context identifier;
	 * @param txController transaction controller
	 * @param id identifier
	 * @return data provider for this ID
	 * @throws PersistencyException in case of a persistency failure
	 */
	public ISecurityContextDataProvider findSecurityContextDataProvider(IPersistentTransaction txController, long id)
			throws PersistencyException;
	
	/**
	 * Search for systemApplicationId.
	 * @return id of the system application
	 * @throws PersistencyException in case of a persistency failure
	 * @see ISecurityManager#getSystemApplicationId()
	 */
	public long getSystemApplicationId() throws PersistencyException;
	
}
