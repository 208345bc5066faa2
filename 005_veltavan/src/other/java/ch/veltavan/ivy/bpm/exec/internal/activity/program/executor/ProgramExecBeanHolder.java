/*
 * Owns the ProgramExecutor bean of one process element and drives its lifecycle and its
 * executions. setInstance must come first. start then builds the program config from the element's
 * user settings, migrating them when the bean supports it, and starts the bean. Each
 * createBackgroundOperation evaluates the timeout, builds a ProgramBackgroundOperation over the
 * process data and wraps it to run as the session user; that operation later calls setup and then
 * run. Migration, setup and run all use the bean's class loader as the thread context class
 * loader, so code inside the bean resolves classes through its own loader.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.background.BackgroundOperationWrapperBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.BeanInstanceHolder;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.ProgramInterfaceExecutorConfig;
import ch.veltavan.ivy.bpm.exec.restricted.background.TimeoutEvaluator;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.program.activity.AbortableExecution;
import ch.veltavan.ivy.process.program.activity.ProgramExecution;
import ch.veltavan.ivy.process.program.activity.ProgramExecutor;
import ch.veltavan.ivy.process.program.migrate.ProgramConfigMigrator;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@ProcessElementScoped
public class ProgramExecBeanHolder implements BeanInstanceHolder<ProgramExecutor> {

  private static final Logger LOGGER = Logger.getLogger(ProgramExecBeanHolder.class);

  @Inject
  private BackgroundOperationWrapperBuilder<CompositeObject> wrapperBuilder;
  @Inject
  private ProgramInterfaceExecutorConfig config;
  @Inject
  private DiInjector injector;

  private ProgramExecutor beanInstance;
  /**
   * Set by start and read by run; a run before any start would hand a null config to the program
   * context.
   */
  private ReadOnlyConfig programConfig;

  @Override
  public void setInstance(ProgramExecutor beanInstance) {
    this.beanInstance = beanInstance;
  }

  @Override
  public void start() throws Exception {
    // Rebuilt on every start, so a restart reads the current user settings and migrates them
    // again.
    programConfig = new ReadOnlyConfig(latestConfig());
    beanInstance.start();
  }

  private Map<String, String> latestConfig() {
    Map<String, String> rawConf = config.getUserConfig().configs();
    // Migration happens only for beans implementing ProgramConfigMigrator and only for a non-empty
    // map. For example, an empty map is returned as is without calling the migrator.
    if (beanInstance instanceof ProgramConfigMigrator migrator && !rawConf.isEmpty()) {
      try {
        // The migrator gets a copy of the map, so changes it makes leave the element's stored
        // settings untouched.
        return new ThreadContextClassLoaderContext(beanInstance.getClass().getClassLoader())
              .getInContext(() -> migrator.migrateConfig(new HashMap<>(rawConf)));
      }
      catch (Exception ex) {
        // On failure the unmigrated config is used and start continues; the exception is
        // passed to the logger.
        LOGGER.error("Migration of Program config failed for " +
                beanInstance.getClass().getName() + " with config: " + rawConf, ex);
        return rawConf;
      }
    }
    return rawConf;
  }

  @Override
  public void stop() throws Exception {
    beanInstance.stop();
  }

  @Override
  public IBackgroundOperation<CompositeObject> createBackgroundOperation(Object in) {
    // The timeout is evaluated again for each operation rather than once at start.
    var timeoutEvaluator = injector.getInstance(TimeoutEvaluator.class);
    var timeout = timeoutEvaluator.evaluate(config.getTimeout());
    // The cast requires the process data to be a CompositeObject; any other type fails here with
    // ClassCastException.
    var operation = new ProgramBackgroundOperation(
            config.getError(),
            timeout,
            (CompositeObject) in, this);
    // Wrapping makes the operation execute as the session user.
    return wrapperBuilder.withExecuteAsSessionUser().wrap(operation);
  }

  public JavaClass getJavaClass() {
    return config.getJavaClass();
  }

  /**
   * Each run gets its own execution from the bean, created under the bean's class loader.
   */
  AbortableExecution setup() throws Exception {
    return new ThreadContextClassLoaderContext(beanInstance.getClass().getClassLoader())
      .callInContext(() -> beanInstance.newExecution());
  }

  void run(ProgramExecution exec) throws Exception {
    new ThreadContextClassLoaderContext(beanInstance.getClass().getClassLoader())
      .executeInContext(() -> {
        // A fresh context is made per run, inside the class loader scope, and carries the config
        // built at start.
        var programContext = new ProgramContextImpl(programConfig, config.getElement());
        exec.execute(programContext);
      });
  }
}
