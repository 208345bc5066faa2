/*
 * Singleton manager that exposes project variables to IvyScript through its own class provider and
 * keeps that provider current. On start it listens for application configuration events, registers
 * the provider, and watches the Variables section of every existing application's configuration.
 * Any change in a watched section refreshes the provider for each process model version of that
 * application. New applications get the same watch. Deleted applications or process models, and
 * changed process model versions, clear the provider's classes for deleted versions. It starts
 * after the application configuration manager, and stop unregisters the listener and provider.
 */
package ch.veltavan.ivy.vars.restricted;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.vars.internal.scripting.VariableIvyScriptClassProvider;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
@StartAfter(IApplicationConfigurationManager.class)
public class VariableManager extends AbstractManager implements IVariableManager,
    IApplicationConfigurationListener {

  /**
   * The logger is keyed by the interface class, not this implementation.
   */
  private static final Logger LOGGER = Logger.getLogger(IVariableManager.class);

  private final IIvyScriptManager scriptManager;
  private final VariableIvyScriptClassProvider classProvider;
  private final IApplicationConfigurationManager appConfigManager;
  /**
   * On by default. It affects only trackVars calls made afterwards; watches already installed stay
   * in place.
   */
  private boolean trackVariableConfig = true;

  @Inject
  public VariableManager(IIvyScriptManager scriptManager, IApplicationConfigurationManager appConfigManager) {
    this.scriptManager = scriptManager;
    // The provider is created here, not injected, so this manager owns its only instance.
    this.classProvider = new VariableIvyScriptClassProvider();
    this.appConfigManager = appConfigManager;
  }

  @Override
  public String getName() {
    return "Variable Manager";
  }

  @Override
  public void doStart() {
    appConfigManager.addApplicationConfigurationListener(this);
    scriptManager.addProjectClassProvider(classProvider);

    // Covers applications that exist at start; later ones arrive as CREATED events.
    IApplicationRepository.instance().all().stream().forEach(this::trackVars);
  }

  /**
   * Must be called before doStart to suppress tracking of the existing applications.
   */
  public void setTrackVariableConfig(boolean track) {
    this.trackVariableConfig = track;
  }

  public void trackVars(IApplication app) {
    if (!trackVariableConfig) {
      return;
    }
    // Every tracked application must be an IApplicationInternal, or this cast throws
    // ClassCastException.
    IApplicationInternal internal = (IApplicationInternal) app;
    LOGGER.debug("Tracking variables of "+app.getName());
    // Any change under the Variables key flushes all versions of the application, not just the
    // changed variable.
    internal.getConfiguration().listen(ProjectVarConfig.VARIABLES).toAnyChange(() -> {
      flushVariables(app);
    });
  }

  private void flushVariables(IApplication app) {
    LOGGER.debug("Flushing variables of "+app.getName());
    // Versions are flattened across every process model of the application before each is
    // refreshed.
    app.getProcessModels().stream()
      .flatMap(pm -> pm.getProcessModelVersions().stream())
      .forEach(classProvider::refreshVariables);
  }

  @Override
  public void doStop() {
    // Unregisters in the reverse order of doStart.
    scriptManager.removeProjectClassProvider(classProvider);
    appConfigManager.removeApplicationConfigurationListener(this);
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event) {
    if (event.objectKind() == IApplication.class) {
      if (event.kind() == ModificationKind.DELETED) {
        classProvider.clearPersistenceIvyClassesOfDeletedPmvs();
      } else if (event.kind() == ModificationKind.CREATED) {
        // For application events the object key is expected to be a Long id. An application no
        // longer found by that id is skipped.
        Long appId = (Long) event.objectKey();
        IApplicationRepository.instance().findById(appId).ifPresent(this::trackVars);
      }
    } else if (event.objectKind() == IProcessModel.class) {
      if (event.kind() == ModificationKind.DELETED) {
        classProvider.clearPersistenceIvyClassesOfDeletedPmvs();
      }
    } else if (event.objectKind() == IProcessModelVersion.class) {
      // Only CHANGED triggers the clear for process model versions; other kinds are ignored.
      if (event.kind() == ModificationKind.CHANGED) {
        classProvider.clearPersistenceIvyClassesOfDeletedPmvs();
      }
    }
  }
}
