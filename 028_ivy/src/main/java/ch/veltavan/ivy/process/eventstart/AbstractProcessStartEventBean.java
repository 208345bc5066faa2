package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.process.extension.ProgramConfig;

/**
 * Base class for event beans that start processes when they detect something
 * interesting, for example a new email, a file in a directory, an entry in a
 * database or something else.
 */
public abstract class AbstractProcessStartEventBean implements IProcessStartEventBean
{
  private final String name;
  private final String description;
  /**
   * `runtime`, `configuration` and `config` stay null until one of the initialize methods is
   * called.
   */
  private IProcessStartEventBeanRuntime runtime;
  private String configuration;
  private ProgramConfig config;

  /**
   * @deprecated use {@link #getConfig()}
   */
  @Deprecated(forRemoval = true, since = "11.2")
  protected String getConfiguration() {
    // Null unless the deprecated string-based initialize was called.
    return this.configuration;
  }

  /**
   * Null unless the ProgramConfig-based initialize was called.
   */
  protected ProgramConfig getConfig() {
    return this.config;
  }

  /**
   * {@link IProcessStartEventBeanRuntime}
   */
  protected IProcessStartEventBeanRuntime getEventBeanRuntime()
  {
    return this.runtime;
  }

  /**
   * Constructor
   * @param name name of the eventbean
   * @param description description of the eventbean
   */
  protected AbstractProcessStartEventBean(String name, String description)
  {
    this.name = name;
    this.description = description;
  }

  /**
   * Return the description of the IProcessStartEventBean.
   * @return description of the IProcessStartEventBean
   */
  @Override
  public String getDescription()
  {
    return description;
  }

  /**
   * Return the name of the IProcessStartEventBean.
   * @return name of the IProcessStartEventBean
   */
  @Override
  public String getName()
  {
    return name;
  }

  /**
   * @deprecated use {@link #initialize(IProcessStartEventBeanRuntime, ProgramConfig)}
   */
  @Deprecated(forRemoval = true, since = "11.2")
  @Override
  public void initialize(IProcessStartEventBeanRuntime eventRuntime, String configuration)
  {
    // Sets only the raw string, so getConfig keeps whatever value it had before.
    this.runtime = eventRuntime;
    this.configuration = configuration;
  }

  @Override
  public void initialize(IProcessStartEventBeanRuntime eventRuntime, ProgramConfig config)
  {
    // Sets only the ProgramConfig, so the deprecated getConfiguration keeps whatever value it had
    // before.
    this.runtime = eventRuntime;
    this.config = config;
  }

  /**
   * Indicates whether more than one instance of this eventbean is supported.
   */
  @Override
  public boolean isMoreThanOneInstanceSupported()
  {
    // Subclasses must override this to allow several instances.
    return false;
  }

  /**
   * Called when the eventbean is polled. Does nothing by default.
   */
  @Override
  public void poll()
  {
  }
}
