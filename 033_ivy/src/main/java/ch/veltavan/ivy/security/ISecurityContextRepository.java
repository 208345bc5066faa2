package ch.veltavan.ivy.security;

import ch.veltavan.ivy.security.internal.context.SecurityContextRepositoryProvider;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Optional;

/**
 * Repository for accessing security contexts
 */
@ProvidedBy(SecurityContextRepositoryProvider.class)
public interface ISecurityContextRepository
{

  /**
   * @return all existing security contexts excluding the system SC
   */
  List<ISecurityContext> all();

  /**
   * @return all existing security contexts including the system SC
   */
  List<ISecurityContext> allWithSystem();

  /**
   * Will return the security context for a given name
   * 
   * @param name
   * @return security context
   */
  ISecurityContext get(String name);

  /**
   * Will return the security context for a given id
   * 
   * @param id
   * @return security context
   */
  Optional<ISecurityContext> getById(long id);

  /**
   * @return the default security context
   */
  ISecurityContext getDefault();

  /**
   * @return the system security context
   */
  ISecurityContext getSystem();

  /**
   * Finds a security context with a name or creates a new one
   * 
   * @param name
   * @return security context
   */
  ISecurityContext getOrCreate(String name);

  /**
   * Creates a non existing security context
   * 
   * @param name
   * @return security context
   */
  ISecurityContext create(String name);

  /**
   * Removes a security context
   * 
   * @param name
   */
  void remove(String name);

  /**
   * Deletes a security context. Will delete data aswell.
   * 
   * @param name of security context to be deleted
   */
  void delete(String name);

  /**
   * Checks the existence of a security context
   * 
   * @param name of the security context
   * @return true if exists
   */
  boolean exists(String name);

  /**
   * @return singleton instance
   */
  static ISecurityContextRepository instance()
  {
    // Not cached here. Each call resolves the security manager instance again and asks it for its
    // context repository, so the result follows whatever that manager currently holds.
    return ISecurityManager.instance().securityContexts();
  }

}
