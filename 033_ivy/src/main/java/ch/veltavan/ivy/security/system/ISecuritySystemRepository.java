package ch.veltavan.ivy.security.system;

import ch.veltavan.ivy.security.internal.system.SecuritySystem;
import ch.veltavan.ivy.security.internal.system.SecuritySystemRepository;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.Optional;

/**
 * Use this interface to read, create, remove security systems.
 *
 */
@ImplementedBy(SecuritySystemRepository.class)
public interface ISecuritySystemRepository
{
  /**
   * @return all security systems
   */
  List<SecuritySystem> all();

  /**
   * Create a new security system.
   *
   * @param securitySystemName - name of the new security system
   * @return new security system object
   */
  SecuritySystem create(String securitySystemName);

  /**
   * @param securitySystemName - name of the security system
   * @return existing security system, or new security system
   */
  SecuritySystem findByNameOrCreate(String securitySystemName);

  /**
   * @param name - name of the security system
   * @return existing security system, empty otherwise
   */
  Optional<SecuritySystem> findByName(String name);

  /**
   * @param systemId - unique id of the {@link ISecuritySystem}
   * @return existing {@link ISecuritySystem}, empty otherwise
   */
  Optional<SecuritySystem> findById(long systemId);

  /**
   * Delete a security system
   * @param systemName - unique name of the {@link SecuritySystem}
   */
  void delete(String systemName);


}
