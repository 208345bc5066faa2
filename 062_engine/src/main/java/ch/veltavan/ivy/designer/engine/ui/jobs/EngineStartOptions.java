package ch.veltavan.ivy.designer.engine.ui.jobs;

import java.util.concurrent.TimeUnit;

/**
 * <p> Collection of Options that are applied when starting and/or stopping an engine
 */
public class EngineStartOptions
{
  /**
   * <p> If set to <true> this will switch to the engine perspective.
   * <p> Default is disabled, aka: <false>. 
   */
  public boolean switchToEnginePerspective = false;

  /**
   * <p> If set to <true> this will refresh open browser views after the engine start has finished.
   * <p> Default is disabled, aka: <false>.
   */
  public boolean refreshWebBrowsers = false;

  /**
   * <p> If set to <true> this will wait to join the engine start job with the current thread.
   * <p> Default is disabled, aka: <false>.
   */
  public boolean joinStartJob = false;

  /**
   * If set to <true> (default) the engine options are shown on the UI.
   */
  public boolean showOnUi = true;

  /**
   * Delay before the options are applied, in milliseconds; 0 means immediately.
   */
  public long delayInMilliseconds = 0;
  
  /**
   * Private so that instances are only created through create() and the builder.
   */
  private EngineStartOptions()
  {}
  
  public static Builder create()
  {
    return new Builder();
  }
  
  public static class Builder
  {
    /**
     * Every setter changes this one instance, so toOptions() returns the same object on each call
     * and later setter calls still affect it.
     */
    private final EngineStartOptions options = new EngineStartOptions();
    
    public Builder refreshWebBrowsers(boolean refresh)
    {
      options.refreshWebBrowsers = refresh;
      return this;
    }

    public Builder switchToEnginePerspective(boolean doSwitch)
    {
      options.switchToEnginePerspective = doSwitch;
      return this;
    }

    public Builder joinStartJob(boolean doJoinJob)
    {
      options.joinStartJob = doJoinJob;
      return this;
    }
    
    public Builder showOnUi(boolean doShowUi)
    {
      options.showOnUi = doShowUi;
      return this;
    }

    /**
     * Schedule the option for execution after a certain delay.
     * If not set, the option is triggered immediately
     * 
     * @return this builder
     */
    public Builder delayExecution(long duration, TimeUnit unit)
    {
      // Finer units are truncated, e.g. 1500 microseconds become 1 ms; TimeUnit clamps overflowing
      // values to Long.MAX_VALUE.
      options.delayInMilliseconds = TimeUnit.MILLISECONDS.convert(duration, unit);
      return this;
    }
    
    public EngineStartOptions toOptions()
    {
      return options;
    }    
  }
}
