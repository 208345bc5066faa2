/*
 * Stores and looks up security systems by name or id, backed by the persistence layer through
 * AbstractRepository. Creating a system also creates an "Application" security descriptor in the
 * same transaction and stores its id with the system row. Lookups by name compare
 * case-insensitively across all stored systems.
 */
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
public class SecuritySystemRepository extends AbstractRepository<DbSecuritySystemData, SecuritySystemData, SecuritySystem, SecuritySystem> implements ISecuritySystemRepository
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

  @Override
  public SecuritySystem create(String name)
  {
    API.checkParameterNotEmpty(name, "name");
    var securityManager = ISecurityManager.instance();
    // The id is chosen before the transaction starts, so it does not change if the transaction
    // body is retried.
    var id = id(name);
    // Descriptor creation and the row insert share one transaction, so a failure in either rolls
    // back both.
    return persistency.tx().executeAndGet(t -> {
      var securityDescriptor = securityManager.createSecurityDescriptor(t, securityManager.findSecurityDescriptorType("Application"));
      var data = new SecuritySystemData(id, name, securityDescriptor.getId());
      return persistency.createChild(data);
    });
  }

  /**
   * Fixed ids reserve 0 for "system" and 1 for "default"; these checks are case-sensitive, so
   * "Default" gets a random id. Any other name, for example "hr", gets a random value from 2 up to
   * Long.MAX_VALUE - 1, so it never takes a reserved id.
   */
  private long id(String name)
  {
    if ("default".equals(name))
    {
      return 1;
    }
    if ("system".equals(name))
    {
      return 0;
    }
    return new Random().nextLong(2, Long.MAX_VALUE);
  }

  @Override
  public Optional<SecuritySystem> findByName(String name)
  {
    if (name == null)
    {
      return Optional.empty();
    }
    // Loads every system and filters in memory; with duplicate names differing only in case,
    // findAny may return either one.
    return persistency.find().all().stream()
      .filter(s -> name.equalsIgnoreCase(s.name()))
      .findAny();
  }

  @Override
  public SecuritySystem findByNameOrCreate(String name)
  {
    // The lookup and the create run in one outer transaction; create's own executeAndGet runs
    // inside it.
    return persistency.tx().executeAndGet(transaction ->
      findByName(name).orElseGet(()->create(name))
    );
  }

  @Override
  public Optional<SecuritySystem> findById(long id)
  {
    // any() may return null when no row matches, which Optional.ofNullable turns into an empty
    // result.
    var securitySystem = persistency.find().withFilter(DbSecuritySystemData.COLUMN_SECURITY_SYSTEM_ID, id).any();
    return Optional.ofNullable(securitySystem);
  }

  @Override
  public void delete(String name)
  {
    // Unknown or null names do nothing; the row is removed by the id of the system found.
    findByName(name).ifPresent(s -> persistency.deleteChild(s.id()));
  }
  
}
