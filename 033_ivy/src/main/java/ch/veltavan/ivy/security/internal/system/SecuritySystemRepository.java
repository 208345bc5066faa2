package ch.veltavan.ivy.security.internal.system;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.repo.AbstractRepository;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.internal.data.SecuritySystemData;
import ch.veltavan.ivy.security.internal.db.DbSecuritySystemData;
import ch.veltavan.ivy.security.system.ISecuritySystemRepository;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Optional;
import java.util.Random;

@Singleton
public class SecuritySystemRepository
        extends AbstractRepository<DbSecuritySystemData, SecuritySystemData, SecuritySystem, SecuritySystem>
        implements ISecuritySystemRepository
{
  @Inject
  private SecuritySystemRepository(ISystemDatabasePersistencyService ps)
  {
    super(DbSecuritySystemData.class, SecuritySystem.factory(ps));
  }

  @Override
  public List<SecuritySystem> all()
  {
    return persistency.find().all();
  }

  /**
   * <p>
   * Create a new security system together with a new security descriptor
   * </p>
   */
  @Override
  public SecuritySystem create(String name)
  {
    // Null or empty names are rejected before any transaction starts.
    API.checkParameterNotEmpty(name, "name");
    var securityManager = ISecurityManager.instance();
    var id = id(name);

    // The security descriptor and the security system row are created in the same transaction.
    return persistency.tx().executeAndGet(t -> {
      var securityDescriptor = securityManager.createSecurityDescriptor(t, securityManager.findSecurityDescriptorType("Application"));
      var data = new SecuritySystemData(id, name, securityDescriptor.getId());
      return persistency.createChild(data);
    });
  }

  /**
   * Fixed ids for the "default" and "system" security systems, random ids for all others
   */
  private long id(String name)
  {
    // "default" is given 1 and "system" 0, so these two systems always have the same id.
    if ("default".equals(name))
    {
      return 1L;
    }
    if ("system".equals(name))
    {
      return 0L;
    }
    return Math.abs(new Random().nextLong());
  }

  @Override
  public Optional<SecuritySystem> findByName(String name)
  {
    var securitySystem = persistency.find()
            .withFilter(DbSecuritySystemData.COLUMN_NAME, name)
            .any();
    // No match yields an empty Optional rather than null.
    return Optional.ofNullable(securitySystem);
  }

  /**
   * @param name the name
   * @return the security system matching the name {@code name}
   */
  @Override
  public SecuritySystem findByNameOrCreate(String name)
  {
    // Lookup and creation run in one transaction, and create() joins it.
    return persistency.tx().executeAndGet(t -> findByName(name)
            .orElseGet(() -> create(name)));
  }

  /**
   * Finds the {@link SecuritySystem} for the given id
   *
   * @param id the id
   * @return the security system matching the id {@code id}
   */
  @Override
  public Optional<SecuritySystem> findById(long id)
  {
    SecuritySystem securitySystem = persistency.find().withFilter(DbSecuritySystemData.COLUMN_SECURITY_SYSTEM_ID, id).any();
    return Optional.ofNullable(securitySystem);
  }

  /**
   * Delete a security system
   */
  @Override
  public void delete(String name)
  {
    // Deleting an unknown name does nothing.
    findByName(name).ifPresent(s -> persistency.deleteChild(s.id()));
  }
}
