/*
 * Keeps the live SecurityContext objects, keyed by name. The known names are the union of security
 * systems stored in the database, the core names "default" and "system", and names configured
 * under SecuritySystems, deduplicated case-insensitively. start builds one context per name, each
 * in its own retried transaction, and then listens for configuration changes; each change creates
 * contexts for new names and stops those whose names have gone. A context enters the map through a
 * transaction command, so a rollback takes it out again. delete removes the configuration entry,
 * stops the context, and then deletes its workflows, users, roles, business data, members, system
 * record and descriptor.
 */
package ch.veltavan.ivy.security.internal.context;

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
   * false sorts before true, so "default" comes first, then "system", then the rest in
   * case-insensitive order: b, system, A, default sorts to default, system, A, b.
   */
  private static final Comparator<ISecurityContext> COMPARATOR = Comparator
      // default first
      .comparing((ISecurityContext s) -> !"default".equals(s.getName()))
      // system second
      .thenComparing(s -> !"system".equals(s.getName()))
      // then all alphabetically
      .thenComparing(ISecurityContext::getName, String.CASE_INSENSITIVE_ORDER);
  private final List<String> CORE_CONTEXTS = List.of("default","system");

  /**
   * Keys are exact names, compared case-sensitively, unlike the case-insensitive set built in
   * names().
   */
  private final Map<String, SecurityContext> contexts = new ConcurrentHashMap<>();
  private final ch.veltavan.ivy.security.internal.SecurityManager securityManager;
  private final IConfiguration config;
  private IConfigBindHandle securitySystemsHandle;

  public SecurityContextRepository(ch.veltavan.ivy.security.internal.SecurityManager securityManager, IConfiguration config) {
    this.securityManager = securityManager;
    this.config = config;
  }

  public void start() {
    var names = names();
    for (String name : names) {
      // Contexts are created under Sudo; create throws if the name is already in the map, so start
      // must run on an empty repository.
      securityManager.tx().executeWithRetry(tx -> Sudo.get(() -> create(tx, name)));
    }
    this.securitySystemsHandle = config.listen("SecuritySystems").toAnyChange(this::changed);
  }

  private void changed() {
    var names = names();
    for (String name : names) {
      // Only names not yet in the map are created here, each in its own transaction.
      if (!this.contexts.containsKey(name)) {
        securityManager.tx().execute(tx -> Sudo.get(() -> getOrCreate(tx, name)));
      }
    }
    var toRemove = contexts.keySet().stream()
      .filter(name -> !names.contains(name))
      .collect(Collectors.toList());
    for (String remove : toRemove) {
      stop(remove);
    }
  }

  private List<String> names() {
    var namesFromDb = securityManager.securitySystems().all().stream().map(SecuritySystem::name).toList();
    // TreeSet.addAll keeps the element already present when a name differs only in case, so
    // database spellings win: "Default" from the database hides the core "default".
    TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    names.addAll(namesFromDb);
    names.addAll(namesFromConfigAndDefault());
    return names.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList());
  }

  private List<String> namesFromConfigAndDefault() {
    var names = new ArrayList<>(CORE_CONTEXTS);
    names.addAll(namesFromConfig());
    return names;
  }

  private List<String> namesFromConfig() {
    // Each returned name is cut at its first dot, so "partner.IdentityProvider" becomes "partner";
    // duplicates are removed later in names().
    var names = config.getNames("SecuritySystems", "IdentityProvider", "Name", "Config");
    return names.stream().sorted(String.CASE_INSENSITIVE_ORDER)
        .map(name -> StringUtils.substringBefore(name, "."))
        .collect(Collectors.toList());
  }

  public void stop() {
    // The listener is unbound first so that no configuration change can create contexts while the
    // map is being cleared.
    config.unbind(securitySystemsHandle);
    for (SecurityContext securityContext : this.contexts.values()) {
      securityContext.stop();
    }
    this.contexts.clear();
  }

  @Override
  public SecurityContext get(String name) {
    // Exact-name lookup; returns null for a name whose context has not been created.
    return this.contexts.get(name);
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
    // A security system found in the database but not yet live gets its context created here.
    return securityManager.securitySystems().findById(id)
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
    var securityContext = contexts.get(name);
    if (securityContext == null) {
      return create(tx, name);
    }
    return securityContext;
  }

  @Override
  public List<ISecurityContext> all() {
    // excludes the internal system context
    return stream()
            .filter(s -> !"system".equals(s.getName()))
            .toList();
  }

  @Override
  public List<ISecurityContext> allWithSystem() {
    return stream().toList();
  }

  private Stream<ISecurityContext> stream() {
    // Hides contexts that are still in the map but whose name has left the known names; the
    // List.contains check is case-sensitive.
    var names = names();
    return contexts.values().stream()
            .filter(s -> names.contains(s.getName()))
            .map(s -> (ISecurityContext) s)
            .sorted(COMPARATOR);
  }

  private synchronized SecurityContext create(IPersistentTransaction tx, String name) {
    // The security system record is found or created before the duplicate check, so it exists even
    // when this call throws.
    var securitySystem = securityManager.securitySystems().findByNameOrCreate(name);
    if (contexts.containsKey(name)) {
      throw new IllegalArgumentException("security context '"+name+"' already exists");
    }
    var securityContext = new SecurityContext(securityManager, securitySystem);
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
    // The context is started in the same transaction that registers it.
    securityContext.start(tx);
    return securityContext;
  }

  public SecurityContext get(long id) {
    // Throws NoSuchElementException both when no system has this id and when no live context has
    // its name, since Optional.map turns a null lookup result into empty.
    return securityManager.securitySystems().findById(id)
      .map(SecuritySystem::name)
      .map(this::get)
      .orElseThrow();
  }

  public ISecurityContext find(IPersistentTransaction tx, SecurityDescriptor descriptor) {
    // Each context's descriptor is read in the given transaction; null when no context matches.
    return contexts.values().stream()
      .filter(ctx -> ctx.getSecurityDescriptor(tx).equals(descriptor))
      .findAny()
      .orElse(null);
  }

  @Override
  public void remove(String name) {
    // Core contexts cannot be removed; for other names the whole SecuritySystems.<name>
    // configuration entry is removed before the context is stopped.
    if(CORE_CONTEXTS.contains(name)) {
      return;
    }

    var key = PREFIX.append(name);
    config.remove(key);
    stop(name);
  }

  @Override
  public void delete(String name) {
    if(CORE_CONTEXTS.contains(name)) {
      return;
    }
    var context = contexts.get(name);
    if (context == null) {
      return;
    }
    // The context object is fetched first because remove takes it out of the map, and the
    // deletions below still need it.
    remove(name);
    // The descriptor is read before the security system record is deleted; its id is used in the
    // final step.
    ISecurityDescriptor descriptor = securityManager.tx()
        .executeAndGet(tx -> context.getSecurityDescriptor(tx));
    LanguageManager.instance().languages(context).deleteWorkflows();
    context.users().deleteAll();
    context.roles().deleteAll();
    var preparedStmt = "DELETE FROM IWA_BusinessData WHERE SecuritySystemId = ?";
    // Business data is deleted with the context's id bound as the single parameter.
    ISystemDatabasePersistencyService.instance().execute(preparedStmt, stmt -> {
            stmt.setLong(1, context.getId());
            return stmt.execute();});
    securityManager.securityMembers().deleteAllOf(context);
    securityManager.securitySystems().delete(name);
    securityManager.tx().execute(tx -> securityManager.deleteSecurityDescriptor(tx, descriptor.getId()));
    IEventBus.getInstance().publish(new SecurityContextDeleteEvent());
  }

  private void stop(String name) {
    SecurityContext securityContext = get(name);
    if (securityContext != null) {
      securityContext.stop();
      contexts.remove(securityContext.getName());
    }
  }

  @Override
  public SecurityContext create(String name) {
    CommonFormats.SECURITY_CONTEXT_NAME.checkAndThrow(name);
    // The duplicate check ignores case, so "DEFAULT" is rejected because "default" exists.
    if (names().stream().anyMatch(name::equalsIgnoreCase)) {
      throw new IllegalArgumentException("A Security Context with the name '"+name+"' does already exist");
    }
    var key = PREFIX.append(name).append("IdentityProvider").append("Name");
    // Only an identity provider name of "ivy" is written; the context is built by the
    // configuration change handler, and whatever the map holds for the name is returned.
    config.set(key, "ivy");
    return get(name);
  }

  @Override
  public boolean exists(String name) {
    // Case-sensitive List.contains on the deduplicated names, so exists("DEFAULT") is false even
    // though create("DEFAULT") is rejected.
    return names().contains(name);
  }

}
