/*
 * Holds, in final fields, the settings the factory derives from a web service call element: call
 * config, cache config, output script and the two error configs. The executor reads these to build
 * and finish the call.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class WebserviceCallExecutorConfig {

  private final WebServiceCallConfig wsCallConfig;
  private final CacheConfig cacheConfig;
  private final IvyScriptCode outputScript;
  private final ErrorConfig error;
  /**
   * Unlike the other fields this one is public, and the executor reads it directly when building
   * the timeout.
   */
  public final ErrorConfig timeoutError;

  public WebserviceCallExecutorConfig(WebServiceCallConfig wsCallConfig, CacheConfig cacheConfig, IvyScriptCode outputScript, ErrorConfig error, ErrorConfig timeoutError) {
    this.wsCallConfig = wsCallConfig;
    this.cacheConfig = cacheConfig;
    this.outputScript = outputScript;
    this.error = error;
    this.timeoutError = timeoutError;
  }

  public WebServiceCallConfig getCallConfig() {
    return wsCallConfig;
  }

  public CacheConfig getCacheConfig() {
    return cacheConfig;
  }

  public IvyScriptCode getOutputScript() {
    return outputScript;
  }

  public ErrorConfig getError() {
    return error;
  }

}
