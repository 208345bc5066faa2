/*
 * Keeps a live map of security contexts keyed by name, drawn from the two core names, the names
 * configured under SecuritySystems and the security systems stored in the database. start builds
 * one context per name and then listens for configuration changes, and changed() creates contexts
 * for new names and stops those whose name is gone. A context enters the map through a transaction
 * command, so a rollback takes it out again. create(String) only writes a configuration key and
 * then looks the name up, while remove drops the key and stops the context, and delete also wipes
 * the context's stored data. stop unbinds the handle that start set, so it belongs after start.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.language.LanguageManager;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.events.SecurityContextDeleteEvent;
import ch.veltavan.ivy.security.internal.system.SecuritySystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class SecurityContextRepository implements ISecurityContextRepository
{
  /**
   * Root key for configured systems; remove and create(String) append the context name to it.
   */
  private static final ConfigKey PREFIX = ConfigKey.create("SecuritySystems");
  // "default" first, then "system", then the rest by name ignoring case
  private static final Comparator<ISecurityContext> COMPARATOR = Comparator
          .<ISecurityContext, Boolean>comparing(s -> !s.getName()
          .equals("default"))
          .thenComparing(s -> !s.getName().equals("system"))
          .thenComparing(ISecurityContext::getName, String.CASE_INSENSITIVE_ORDER);

  /**
   * Always part of names(); remove and delete return early for these, so the core contexts cannot
   * be removed through them.
   */
  private final List<String> CORE_CONTEXTS = List.of("default", "system");
  /**
   * Keys are names as given, so lookups here are case-sensitive.
   */
  private final Map<String, SecurityContext> contexts = new ConcurrentHashMap<>();
  private final SecurityManager securityManager;
  private final IConfiguration config;
  /**
   * Set by start and unbound by stop; it is null before start runs.
   */
  private IConfigBindHandle securitySystemsHandle;

  SecurityContextRepository(SecurityManager securityManager, IConfiguration config)
  {
    this.securityManager = securityManager;
    this.config = config;
  }

  public void start()
  {
    List<String> names = names();
    for (String name : names)
    {
      // Each name gets its own retried transaction, run with sudo; create throws if the name is
      // already in the map.
      securityManager.tx().executeWithRetry((tx) -> Sudo.get(() -> create(tx, name)));
    }
    securitySystemsHandle = config.listen("SecuritySystems").toAnyChange(this::changed);
  }

  private void changed()
  {
    List<String> names = names();
    for (String name : names)
    {
      // Only absent names are created, because create rejects a name that is already mapped.
      if (!contexts.containsKey(name))
      {
        securityManager.tx().execute((tx) -> Sudo.get(() -> create(tx, name)));
      }
    }
    // Mapped contexts whose name is no longer configured, stored or core are stopped and dropped
    // from the map.
    List<String> toRemove = contexts.keySet()
            .stream()
            .filter(existing -> !names.contains(existing))
            .collect(Collectors.toList());
    for (String remove : toRemove)
    {
      stop(remove);
    }
  }

  private List<String> names()
  {
    List<String> names = namesFromConfigAndDefault();
    List<String> namesFromDb = securityManager.securitySystems()
            .all()
            .stream()
            .map(s -> s.name())
            .collect(Collectors.toList());
    names.addAll(namesFromDb);
    // distinct keeps the first occurrence, so with config names b and A and stored names default
    // and x the result is default, system, A, b, x.
    return names.stream().distinct().collect(Collectors.toList());
  }

  private List<String> namesFromConfigAndDefault()
  {
    var names = new ArrayList<String>();
    names.addAll(CORE_CONTEXTS);
    names.addAll(namesfromConfig());
    return names;
  }

  private List<String> namesfromConfig()
  {
    // Sorted case-insensitively so configured names come in a fixed order after the core names.
    return config.getNames("SecuritySystems", "Provider")
            .stream()
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .collect(Collectors.toList());
  }

  public void stop()
  {
    // Unbinding first means changed() is not triggered by this listener while contexts are being
    // stopped and cleared.
    config.unbind(securitySystemsHandle);
    for (SecurityContext securityContext : contexts.values())
    {
      securityContext.stop();
    }
    contexts.clear();
  }

  @Override
  public SecurityContext get(String name)
  {
    // Returns null for an unknown name; nothing is created here.
    return securityManager.tx().executeAndGet(tx -> Sudo.get(() ->
    {
      SecurityContext securityContext = contexts.get(name);
      if (securityContext == null)
      {
        return null;
      }
      return securityContext;
    }));
  }

  @Override
  public ISecurityContext getDefault()
  {
    return get("default");
  }

  @Override
  public ISecurityContext getSystem()
  {
    return get("system");
  }

  @Override
  public Optional<ISecurityContext> getById(long id)
  {
    // Empty when no stored system has the id; otherwise the context is created if it is not yet
    // mapped.
    return securityManager.securitySystems().findById(id).map(securitySystem -> getOrCreate(securitySystem.name()));
  }

  @Override
  public SecurityContext getOrCreate(String name)
  {
    return securityManager.tx().executeAndGet(tx -> getOrCreate(tx, name));
  }

  public SecurityContext getOrCreate(IPersistentTransaction transaction, String name)
  {
    // Reuses a mapped context, otherwise creates one in the caller's transaction.
    var securityContext = contexts.get(name);
    if (securityContext == null)
    {
      return create(transaction, name);
    }
    return securityContext;
  }

  @Override
  public List<ISecurityContext> all()
  {
    // Filtering by the current names hides contexts whose name has left configuration and database
    // but has not been stopped yet.
    List<String> names = names();
    return contexts.values()
            .stream()
            .filter(s -> names.contains(s.getName()))
            .sorted(COMPARATOR)
            .collect(Collectors.toList());
  }

  private SecurityContext create(IPersistentTransaction transaction, String name)
  {
    // The stored system is found or created before the duplicate check runs.
    SecuritySystem securitySystem = securityManager.securitySystems().findByNameOrCreate(name);
    if (contexts.containsKey(name))
    {
      throw new IllegalArgumentException("security context '" + name + "' already exists");
    }
    SecurityContext securityContext = new SecurityContext(securityManager, securitySystem);
    // The map entry is made by the transaction command, and postRollback removes it so a failed
    // transaction leaves no entry behind.
    transaction.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void execute()
      {
        contexts.put(name, securityContext);
      }

      @Override
      public void postRollback()
      {
        contexts.remove(name);
      }
    });
    securityContext.start(transaction);
    return securityContext;
  }

  SecurityContext get(long id)
  {
    // An unknown id, or a name with no mapped context, ends in an empty Optional and orElseThrow
    // throws.
    return securityManager.securitySystems()
            .findById(id)
            .map(SecuritySystem::name)
            .map(this::get)
            .orElseThrow();
  }

  ISecurityContext find(IPersistentTransaction transaction, SecurityDescriptor descriptor)
  {
    // Each context's descriptor is read within the given transaction; returns null when none
    // matches.
    return contexts.values()
            .stream()
            .filter(ctx -> ctx.getSecurityDescriptor(transaction).equals(descriptor))
            .findAny().orElse(null);
  }

  @Override
  public void remove(String name)
  {
    if (CORE_CONTEXTS.contains(name))
    {
      return;
    }
    // Only the configuration key is removed here; the stored system row stays.
    ConfigKey key = PREFIX.append(name);
    config.remove(key);
    stop(name);
  }

  @Override
  public void delete(String name)
  {
    if (CORE_CONTEXTS.contains(name))
    {
      return;
    }

    // The context is fetched before remove(), because remove() stops it and drops it from the map.
    // If the name is unknown, context is null and nothing is deleted.
    var context = contexts.get(name);
    if (context == null)
    {
      return;
    }
    remove(name);

    // The descriptor is read before members and the system are deleted, so its id is still at hand
    // for the last step.
    ISecurityDescriptor descriptor = securityManager.tx().executeAndGet(tx -> context.getSecurityDescriptor(tx));
    LanguageManager.instance().languages(context).deleteWorkflows();
    context.users().deleteAll();
    context.roles().deleteAll();
    // Business data rows are matched by the context's numeric id.
    String preparedStmt = "DELETE FROM IWA_BusinessData WHERE SecuritySystemId = ?";
    ISystemDatabasePersistencyService.instance().execute(preparedStmt, (stmt) -> {
      stmt.setLong(1, context.getId());
      return stmt.execute();
    });
    securityManager.securityMembers().deleteAllOf(context);
    securityManager.securitySystems().delete(name);
    securityManager.tx().execute(tx -> securityManager.deleteSecurityDescriptor(tx, descriptor.getId()));

    // Published only after every deletion step has run.
    IEventBus.getInstance().publish(new SecurityContextDeleteEvent());
  }

  private void stop(String name)
  {
    // Looks the context up through get, so an unknown name does nothing.
    var securityContext = get(name);
    if (securityContext != null)
    {
      securityContext.stop();
      contexts.remove(securityContext.getName());
    }
  }

  @Override
  public SecurityContext create(String name)
  {
    // Throws if the name fails the format check; duplicates are then rejected ignoring case, so
    // Default fails because default is a core name.
    CommonFormats.SECURITY_CONTEXT_NAME.checkAndThrow(name);
    if (names().stream().anyMatch(name::equalsIgnoreCase))
    {
      throw new IllegalArgumentException("A Security Context with the name '" + name + "' does already exist");
    }

    ConfigKey key = PREFIX.append(name).append("Provider");
    config.set(key, "ivy Security System");
    // Returns the mapped context or null, since only the configuration was written.
    return get(name);
  }

  @Override
  public boolean exists(String name)
  {
    // Case-sensitive, unlike the duplicate check in create.
    return names().contains(name);
  }
}
