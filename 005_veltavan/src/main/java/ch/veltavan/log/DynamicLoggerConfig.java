package ch.veltavan.log;

import ch.veltavan.api.API;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Allows to register a certain {@link Appender} to a {@link Logger} with a
 * certain {@link Level} filter dynamically.
 * <p>
 * These settings are kept even when the log configuration changes.
 * <p>
 * Used to dynamically {@link Level} control logging without manually
 * adding additional log configurations like in log4j.xml.
 */
public final class DynamicLoggerConfig implements PropertyChangeListener
{
  private final org.apache.logging.log4j.core.Logger logger;
  private final Appender appender;
  private final Level level;
  private final boolean additive;

  private DynamicLoggerConfig(Logger logger, Appender appender, Level level, boolean additive)
  {
    // The log4j 2 core logger is looked up by the same name as the ivy logger. The cast fails with
    // a ClassCastException if log4j-core is not the active implementation.
    this.logger = (org.apache.logging.log4j.core.Logger) LogManager.getLogger(logger.getName());
    this.appender = appender;
    this.level = level;
    this.additive = additive;
  }

  /**
   * Creates a new builder for a DynamicLoggerConfig.
   *
   * @param logger to register to
   * @return builder that can create a DynamicLoggerConfig.
   */
  public static Builder create(Logger logger)
  {
    return new Builder(logger);
  }

  /**
   * Activates and applies the configuration on the targeted {@link Logger}
   */
  public void start()
  {
    // Apply first, then listen. A reconfiguration builds a new Configuration, so the listener
    // reapplies additivity, level and appender that would otherwise be lost.
    apply();
    LoggerContext.getContext().addPropertyChangeListener(this);
  }

  /**
   * De-Activates the configuration and removes the appender from the targeted {@link Logger}
   */
  public void stop()
  {
    LoggerContext context = LoggerContext.getContext();
    context.removePropertyChangeListener(this);
    if (appender == null)
    {
      return;
    }
    // Removal goes by appender name, so stop does nothing if a reconfiguration already dropped the
    // appender.
    if (logger.getAppenders().containsKey(appender.getName())) {
      logger.removeAppender(appender);
    }
    // The level set by apply is not reset here. Only the appender is detached.
    context.updateLoggers();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Only the "config" property triggers a reapply. Other context property events are ignored.
    if ("config".equals(evt.getPropertyName()))
    {
      apply();
    }
  }

  private void apply()
  {
    // Order matters: setLoggerAdditive may create a logger config of its own for this name, so it
    // runs before the level and appender are applied to it.
    applyOwnConfigAndAdditive();
    applyLevel();
    applyAppender();
  }

  private void applyOwnConfigAndAdditive()
  {
    LoggerContext context = LoggerContext.getContext();
    Configuration config = context.getConfiguration();
    LoggerConfig loggerConfig = config.getLoggerConfig(logger.getName());
    // For a name without a config of its own, getLoggerConfig returns the nearest ancestor's
    // config. The name comparison detects this case.
    if (hasNotOwnConfig(loggerConfig) || loggerConfig.isAdditive() != additive)
    {
      config.setLoggerAdditive(logger, additive);
      context.updateLoggers();
    }
  }

  private boolean hasNotOwnConfig(LoggerConfig loggerConfig)
  {
    return ! logger.getName().equals(loggerConfig.getName());
  }

  @SuppressWarnings("deprecation")
  private void applyLevel()
  {
    // A null level leaves the configured level untouched. An equal level skips the
    // reconfiguration.
    if (level != null && ! level.equals(logger.getLevel()))
    {
      Configurator.setLevel(logger.getName(), level);
    }
  }

  private void applyAppender()
  {
    if (appender == null)
    {
      return;
    }
    // Started before it is attached, so the appender can accept events as soon as it is added.
    if (!appender.isStarted())
    {
      appender.start();
    }
    // Checked by name, so repeated applies after each reconfiguration never attach the same
    // appender twice.
    if (!logger.getAppenders().containsKey(appender.getName())) {
      logger.addAppender(appender);
    }
  }

  /**
   * Builds a instance of the DynamicLoggerConfig.
   */
  public static final class Builder
  {
    private Appender appender;
    private Level level;
    /**
     * True by default, matching log4j. Appender and level stay null unless their setters are
     * called, because the setters reject null.
     */
    private boolean additive = true;
    private final Logger logger;

    public Builder(Logger logger)
    {
      API.checkParameterNotNull(logger, "logger");
      this.logger = logger;
    }

    /**
     * Configures a appender where messages are logged to.
     * <p>
     * The appender is automatically started when the config is applied. It will be
     * removed from the logger when the config is {@link DynamicLoggerConfig#stop()}.
     *
     * @param appender to set
     * @return builder fluent API style
     */
    public Builder appender(Appender appender)
    {
      API.checkParameterNotNull(appender, "appender");
      this.appender = appender;
      return this;
    }

    /**
     * Configures the {@link Level} required for the {@link #appender(Appender)} to kick in.
     * <p>
     * This allows to route only message of a certain {@link Level} to the appender.
     *
     * @param level to set
     * @return builder fluent API style
     */
    public Builder level(Level level)
    {
      API.checkParameterNotNull(level, "level");
      this.level = level;
      return this;
    }

    /**
     * Allows to configure the additivity the targeted {@link Logger} has.
     * <p>
     * This can be used to (de)activate any other appender of the log config that are hooked to the
     * {@link Logger}. Usually additivity is true.
     *
     * @param additive the additive to set
     * @return builder fluent API style
     */
    public Builder additive(boolean additive)
    {
      this.additive = additive;
      return this;
    }

    /**
     * Creates a configuration object that is not started and was not yet applied on the
     * underlying {@link Logger}. Must be started manually using
     * {@link DynamicLoggerConfig#start()}.
     *
     * @return the configuration that may {@link DynamicLoggerConfig#start()} and
     *         {@link DynamicLoggerConfig#stop()} dynamic logging.
     */
    @SuppressWarnings("hiding")
    public DynamicLoggerConfig toConfig()
    {
      return new DynamicLoggerConfig(logger, appender, level, additive);
    }
  }

}
