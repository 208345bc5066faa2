/*
 * Keeps a map of running security contexts keyed by name. The known names are the union of the
 * security systems stored in the database, the two core names and the names found under the
 * "SecuritySystems" configuration. start creates a context for each known name and then listens
 * for configuration changes; each change creates contexts for new names and stops those no longer
 * known. A context enters the map through a transaction command whose rollback takes it out again.
 * create(String) only writes a configuration key and returns whatever the map holds for the name
 * afterwards, while delete tears down configuration, stored data and the descriptor in a fixed
 * sequence.
 */
package ch.veltavan.ivy.security.internal.context;

import ch.veltavan.bus.EventBus;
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
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.permission.SecurityDescriptor;
import ch.veltavan.ivy.security.internal.system.SecuritySystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class SecurityContextRepository implements ISecurityContextRepository {

  private static final ConfigKey PREFIX = ConfigKey.create("SecuritySystems");
  /**
   * Negated equality sorts a match first because false orders before true, so [beta, system,
   * Alpha, default] becomes default, system, Alpha, beta.
   */
  private static final Comparator<ISecurityContext> COMPARATOR = Comparator
          .comparing((ISecurityContext s) -> !"default".equals(s.getName()))
          .thenComparing(s -> !"system".equals(s.getName()))
          .thenComparing(ISecurityContext::getName, String.CASE_INSENSITIVE_ORDER);

  /**
   * security contexts that we always create by default
   */
  private final List<String> CORE_CONTEXTS = List.of("default", "system");

  /**
   * Keys are exact spellings and lookups here are case-sensitive, while names() merges spellings
   * case-insensitively.
   */
  private final Map<String, SecurityContext> contexts = new ConcurrentHashMap<>();
  private final SecurityManager securityManager;
  private final IConfiguration config;
  /**
   * Null until start runs; stop passes it to unbind.
   */
  private IConfigBindHandle securitySystemsHandle;

  public SecurityContextRepository(SecurityManager securityManager, IConfiguration config) {
    this.securityManager = securityManager;
    this.config = config;
  }

  public void start() {
    // create all known security contexts, then listen to config changes
    List<String> names = names();
    for (String name : names) {
      // Each name gets its own retried transaction; create throws for a name already in the map,
      // so start expects an empty map.
      securityManager.tx().executeWithRetry(tx -> Sudo.get(() -> create(tx, name)));
    }
    // Registered only after the initial contexts exist.
    securitySystemsHandle = config.listen("SecuritySystems").toAnyChange(this::changed);
  }

  private void changed() {
    // create security contexts in config
    List<String> names = names();
    for (String name : names) {
      if (!contexts.containsKey(name)) {
        // getOrCreate rather than create, so a context registered between the check and this call
        // is returned instead of raising the duplicate error.
        securityManager.tx().execute(tx -> Sudo.get(() -> getOrCreate(tx, name)));
      }
    }
    // remove not configured contexts from repository
    List<String> toRemove = contexts.keySet().stream()
            .filter(name -> !names.contains(name)).collect(Collectors.toList());
    // names() also includes database rows, so a context whose security system row still exists is
    // kept even after its configuration is gone.
    for (String remove : toRemove) {
      stop(remove);
    }
  }

  private List<String> names() {
    var namesFromDb = securityManager.securitySystems().all().stream().map(SecuritySystem::name).toList();
    // The case-insensitive set keeps the first spelling added, so database names win: database
    // "Acme" plus configured "acme" yields "Acme".
    var names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    names.addAll(namesFromDb);
    names.addAll(namesFromConfigAndDefault());
    return names.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList());
  }

  private List<String> namesFromConfigAndDefault() {
    ArrayList<String> names = new ArrayList<>(CORE_CONTEXTS);
    names.addAll(namesFromConfig());
    return names;
  }

  private List<String> namesFromConfig() {
    List<String> names = config.getNames("SecuritySystems", "IdentityProvider", "Name", "Config");
    // Duplicates can remain here; names() merges them.
    return names.stream()
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .map(name -> StringUtils.substringBefore(name, "."))
            .collect(Collectors.toList());
  }

  public void stop() {
    // The change listener is unbound before the contexts are stopped, and the map is emptied last.
    config.unbind(securitySystemsHandle);
    for (SecurityContext securityContext : contexts.values()) {
      securityContext.stop();
    }
    contexts.clear();
  }

  @Override
  public SecurityContext get(String name) {
    // Returns null when no context is registered under exactly this spelling.
    return contexts.get(name);
  }

  @Override
  public ISecurityContext getDefault() {
    return get("default");
  }

  @Override
  public ISecurityContext getSystem() {
    return get("system");
  }

  @Override
  public Optional<ISecurityContext> getById(long id) {
    // Creates and starts the context when the security system exists but no context is running for
    // it yet.
    return securityManager.securitySystems()
            .findById(id)
            .map(securitySystem -> getOrCreate(securitySystem.name()));
  }

  @Override
  public SecurityContext getOrCreate(String name) {
    return securityManager.tx().executeAndGet(tx -> getOrCreate(tx, name));
  }

  /**
   * Lookup and creation run under the repository lock, so a name registered by another caller is
   * returned instead of being created again.
   */
  public synchronized SecurityContext getOrCreate(IPersistentTransaction tx, String name) {
    SecurityContext securityContext = contexts.get(name);
    if (securityContext == null) {
      return create(tx, name);
    }
    return securityContext;
  }

  @Override
  public List<ISecurityContext> all() {
    // Same ordering and filtering as allWithSystem, minus the "system" context.
    return stream().filter(s -> !"system".equals(s.getName())).toList();
  }

  @Override
  public List<ISecurityContext> allWithSystem() {
    return stream().toList();
  }

  private Stream<ISecurityContext> stream() {
    List<String> names = names();
    // Only contexts whose name is still known are returned; List.contains is case-sensitive, so
    // the map key must match the spelling names() chose.
    return contexts.values().stream()
            .filter(s -> names.contains(s.getName()))
            .map(s -> (ISecurityContext) s).sorted(COMPARATOR);
  }

  private synchronized SecurityContext create(IPersistentTransaction tx, String name) {
    // Runs before the duplicate check, so the security system row is looked up or created even
    // when the call then throws.
    SecuritySystem securitySystem = securityManager.securitySystems().findByNameOrCreate(name);
    if (contexts.containsKey(name)) {
      throw new IllegalArgumentException("security context '" + name + "' already exists");
    }
    SecurityContext securityContext = new SecurityContext(securityManager, securitySystem);
    // The map entry is added through the transaction command, and postRollback removes it, so a
    // rolled-back creation leaves no entry.
    tx.executeCommand(new PersistentTransactionCommand() {
      @Override
      public void execute() {
        contexts.put(name, securityContext);
      }

      @Override
      public void postRollback() {
        contexts.remove(name);
      }
    });
    // Started only after the registration command is handed to the transaction.
    securityContext.start(tx);
    return securityContext;
  }

  public SecurityContext get(long id) {
    // Throws NoSuchElementException both when no system has this id and when the system exists but
    // no context is registered, since get returns null and map then yields empty.
    return securityManager.securitySystems().findById(id)
            .map(SecuritySystem::name).map(this::get)
            .orElseThrow();
  }

  public ISecurityContext find(SecurityDescriptor descriptor) {
    // Linear scan over running contexts; returns null when none has this descriptor id.
    return contexts.values().stream()
            .filter(ctx -> ctx.getSecurityDescriptorId() == descriptor.getId())
            .findAny().orElse(null);
  }

  @Override
  public void remove(String name) {
    // The core contexts can never be removed.
    if (CORE_CONTEXTS.contains(name)) {
      return;
    }
    ConfigKey key = PREFIX.append(name);
    // Only configuration is removed and the context stopped; the database row stays, so names()
    // keeps listing the name.
    config.remove(key);
    stop(name);
  }

  @Override
  public void delete(String name) {
    if (CORE_CONTEXTS.contains(name)) {
      return;
    }
    // Unknown names are ignored silently.
    SecurityContext context = contexts.get(name);
    if (context == null) {
      return;
    }
    remove(name);

    // The descriptor is read before anything is deleted because its id is needed for the final
    // step.
    ISecurityDescriptor descriptor = securityManager.tx()
            .executeAndGet(tx -> context.getSecurityDescriptor(tx));

    LanguageManager.instance().languages(context).deleteWorkflows();

    context.users().deleteAll();
    context.roles().deleteAll();
    String preparedStmt = "DELETE FROM IWA_BusinessData"
            + " WHERE SecuritySystemId = ?";

    ISystemDatabasePersistencyService.instance().execute(preparedStmt, stmt -> {
      // The statement parameter is the context's security system id.
      stmt.setLong(1, context.getId());
      return stmt.execute();
    });

    securityManager.securityMembers().deleteAllOf(context);
    securityManager.securitySystems().delete(name);
    // The descriptor goes last, in its own transaction, after members and the security system row.
    securityManager.tx().execute(tx -> securityManager.deleteSecurityDescriptor(tx, descriptor.getId()));

    EventBus.instance().publish(new SecurityContextDeleteEvent());
  }

  private void stop(String name) {
    // No-op when nothing is registered; removal uses the context's own name as the key.
    SecurityContext securityContext = get(name);
    if (securityContext != null) {
      securityContext.stop();
      contexts.remove(securityContext.getName());
    }
  }

  @Override
  public SecurityContext create(String name) {
    CommonFormats.SECURITY_CONTEXT_NAME.checkAndThrow(name);
    // The duplicate check ignores case, so "ACME" is rejected when "acme" exists.
    if (names().stream().anyMatch(name::equalsIgnoreCase)) {
      throw new IllegalArgumentException("A Security Context with the name '"+ name + "' does already exist");
    }

    // create the security context in config. The active repository will pop the
    // new element.
    ConfigKey key = PREFIX.append(name).append("IdentityProvider").append("Name");
    // Writes SecuritySystems.<name>.IdentityProvider.Name = "ivy", which makes the name appear in
    // namesFromConfig.
    config.set(key, "ivy");
    // Null when the configuration change has not yet added the context to the map.
    return get(name);
  }

  @Override
  public boolean exists(String name) {
    // Case-sensitive, unlike the check in create: with "acme" known, exists("ACME") is false while
    // create("ACME") throws.
    return names().contains(name);
  }
}
