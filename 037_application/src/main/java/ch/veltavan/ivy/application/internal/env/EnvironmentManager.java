package ch.veltavan.ivy.application.internal.env;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.app.Application;
import ch.veltavan.ivy.application.internal.config.AppConfigurationBuilder;
import ch.veltavan.ivy.application.restricted.EnvironmentDeletedEvent;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.env.EnvironmentsResolver;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

@Deprecated(since = "9.3", forRemoval = true)
public class EnvironmentManager {

  private static final String ACTIVE_ENVIRONMENT = "ActiveEnvironment";

  private final Application app;
  private final IEnvironment defaultEnvironment;
  /**
   * Holds one configuration per environment name, created on demand in conf. computeIfAbsent on
   * this map creates each entry at most once, even under concurrent calls.
   */
  private Map<String, IConfiguration> envConfigurations = new ConcurrentHashMap<>();
  private final EnvRuntimePersistence envRuntimePersistence;
  /** Loaded lazily on first access and reloaded whenever environments or configs change. */
  private List<IEnvironment> environments;

  public EnvironmentManager(Application app) {
    this.app = app;
    defaultEnvironment = new Environment(app, "Default");
    // A raw engine keeps runtime environments as folders under the config folder. Otherwise they
    // live only in memory and are lost when this manager goes away.
    envRuntimePersistence = EngineMode.isRawEngine() ?
        new EnvRuntimePersistenceEngine(app.getName()) : new EnvRuntimePersistenceInMemory();
  }

  /**
   * Check existence of a environment with the given name in the Application.
   *
   * @param name the name of the environment
   * @return <code>true</code> if environment exists
   */
  public boolean existEnvironment(String name) {
    // Exact, case-sensitive match, unlike createEnvironment.
    if(findEnvironment(name) != null) {
      return true;
    }
    return false;
  }

  /**
   * Sets the active environment for the application. A blank value removes it.
   *
   * @param environment the active environment
   */
  public void setActiveEnvironment(String environment) {
    // Null, empty or whitespace-only values remove the setting. Any other value must name an
    // existing environment with exact case.
    if (StringUtils.isBlank(environment)) {
      app.getConfiguration().remove(ACTIVE_ENVIRONMENT);
    }
    else {
      if (!existEnvironment(environment)) {
        throw new NoSuchElementException("Environment "+environment+" does not exist");
      }
      app.getConfiguration().set(ACTIVE_ENVIRONMENT, environment);
    }
  }

  /**
   * Create a new environment in the application, or return the existing one
   * with the same name (case insensitive).
   *
   * @param name name of the environment
   * @return the environment object
   */
  public IEnvironment createEnvironment(String name) {
    // Case-insensitive: creating "test" when "Test" exists returns "Test" and persists nothing.
    return getEnvironments().stream()
      .filter(env -> env.getName().equalsIgnoreCase(name))
      .findAny()
      .orElseGet(() -> newEnv(name));
  }

  private IEnvironment newEnv(String name) {
    // Persists first, then reloads the app config and the list, so the new name shows up in
    // getEnvironments. The returned instance equals the listed one because equality is by name and
    // application.
    envRuntimePersistence.add(name);
    app.reloadConfig();
    reloadEnvs();
    return new Environment(app, name);
  }

  /**
   * Delete a environment and all its data from the application
   *
   * @param name name of the environment to delete
   */
  public void deleteEnvironment(String name) {
    // Unknown names are not rejected. Both persistence implementations ignore a remove of a
    // missing name.
    if ("Default".equalsIgnoreCase(name)) {
      throw new IllegalArgumentException("Default environment can not be deleted");
    }
    envRuntimePersistence.remove(name);
    app.reloadConfig();
    reloadEnvs();
    // Published after the reload, so listeners already see the list without the deleted
    // environment.
    IEventBus.getInstance().publish(new EnvironmentDeletedEvent());
  }

  /**
   * Returns the name of the active environment.
   *
   * @return the name of the active environment
   */
  public String getActiveEnvironment() {
    return app.getConfiguration().getOrDefault(ACTIVE_ENVIRONMENT);
  }

  /**
   * Find environment with name in the Application.
   *
   * @param name the name of the environment to find
   * @return the found environment or <code>null</code>, if no environment was found
   */
  public IEnvironment findEnvironment(String name) {
    // Case-sensitive. A null name matches nothing and returns null.
    return getEnvironments().stream().filter(env -> env.getName().equals(name)).findAny().orElse(null);
  }

  /**
   * Finds all environments for this application.
   *
   * @return a list of all environments
   */
  public List<IEnvironment> getEnvironments() {
    // Built on the first call. Later changes become visible only through reloadEnvs.
    if (environments == null) {
      reloadEnvs();
    }
    return environments;
  }

  private void reloadEnvs() {
    environments = loadEnvs();
  }

  private List<IEnvironment> loadEnvs() {
    // Only process models with a released version that has a project contribute environment names.
    List<IProject> projects = app.getProcessModels().stream()
        .map(pm -> pm.getReleasedProcessModelVersion())
        .filter(Objects::nonNull)
        .map(pmv -> pmv.getProject())
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
    // A set, so a name declared by several projects and by runtime persistence appears once (exact
    // case only).
    var envs = new HashSet<String>();

    for (var project : projects) {
      envs.addAll(new EnvironmentsResolver().project(project));
    }

    envs.addAll(envRuntimePersistence.get());
    List<Environment> environments = envs.stream()
        .map(env -> new Environment(app, env))
        .collect(Collectors.toList());
    ArrayList<IEnvironment> all = new ArrayList<>();
    // Default is always present even if no project declares it. The result is sorted
    // case-insensitively, e.g. "Default", "prod", "Test".
    all.add(defaultEnvironment);
    all.addAll(environments);
    return all.stream()
        .sorted(Comparator.comparing(IEnvironment::getName,
            String.CASE_INSENSITIVE_ORDER))
        .collect(Collectors.toList());
  }

  /**
   * Returns the actual environment from the hierarchy Case Environment > Session Environment > Application Environment >
   * Default Environment
   *
   * @return actual environment
   */
  public IEnvironment getActualEnvironment() {
    return getActualEnvironment(null);
  }

  /**
   * Returns the actual environment for the given session from the hierarchy Case Environment > Session Environment >
   * Application Environment > Default Environment
   *
   * @return actual environment
   */
  public IEnvironment getActualEnvironment(ISession session) {
    IEnvironment env;

    //Always get environment from Case
    env = getCaseEnvironment();
    // The first non-null level wins: case, then session, then application, then Default.
    if (env != null) {
      return env;
    }

    //Always get environment from Session
    env = getSessionEnvironment(session);
    if (env != null) {
      return env;
    }

    //Get environment from Application
    env = getApplicatonEnvironment();
    if (env != null) {
      return env;
    }

    return defaultEnvironment;
  }

  /**
   * Checks environment from the running case.
   *
   * @return environment of the case
   */
  private IEnvironment getCaseEnvironment() {
    String currentCaseEnvironment = ((ApplicationConfigurationManager) IApplicationConfigurationManager.instance())
            .getActiveCaseEnvironment(app);
    if (StringUtils.isNotBlank(currentCaseEnvironment)) {
      // A name with no matching environment yields null, so resolution falls through to the next
      // level.
      return findEnvironment(currentCaseEnvironment);
    }
    return null;
  }

  /**
   * Checks environment from the session
   *
   * @param session to check
   * @return environment of the session
   */
  private IEnvironment getSessionEnvironment(ISession session) {
    if (session == null) {
      // Without an explicit session, the current one is used. It may be null, in which case this
      // level is skipped.
      session = app.getSecurityContext().sessions().current();
    }
    if (session != null) {
      String activeEnvironment = session.getActiveEnvironment();
      if (StringUtils.isNotBlank(activeEnvironment)) {
        return findEnvironment(activeEnvironment);
      }
    }
    return null;
  }

  /**
   * Checks environment from the Application
   *
   * @return environment of the Application
   */
  private IEnvironment getApplicatonEnvironment() {
    // If the stored name matches no environment, this returns null and the caller falls back to
    // Default.
    return findEnvironment(getActiveEnvironment());
  }

  private IConfiguration createEnvConfigurations(String envName) {
    // Default has no separate configuration here, so conf("Default") in any case throws.
    if ("Default".equalsIgnoreCase(envName)) {
      throw new IllegalArgumentException("Default environment is not here");
    }
    return new AppConfigurationBuilder(app, envName)
            .toConfiguration();
  }

  public void cleanConfigs() {
    // Stops configurations before dropping them. conf then rebuilds entries on demand.
    stopConfs();
    envConfigurations.clear();
  }

  public void stopConfs() {
    envConfigurations.values().forEach(IConfiguration::stop);
  }

  public IConfiguration conf(String env) {
    return envConfigurations.computeIfAbsent(env, key -> {
      return createEnvConfigurations(key);
    });
  }

  public void reloadConfigs() {
    // Reloads the environment list first. Then only configurations already created get fresh
    // sources, and none are added or removed.
    reloadEnvs();
    envConfigurations.entrySet().forEach(e -> {
      e.getValue().reload(
              new AppConfigurationBuilder(app, e.getKey()).configSources()
      );
    });
  }
}
