/*
 * Fluent builder for calling a callable sub-process: choose the session and HTTP mode, supply
 * parameters, then execute, optionally ignoring BPM errors.
 */
package ch.veltavan.ivy.bpm.engine.client.sub;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.client.ExecutionResult;

@PublicAPI
public interface SubRequestBuilder {

  @PublicAPI
  SubSessionChooser as();

  @PublicAPI
  SubHttpRequestBuilder http();

  @PublicAPI
  SubRequestBuilder withParam(String name, Object value);

  @PublicAPI
  ExecutionResult execute(Object... params);

  @PublicAPI
  ExecutionResult executeAndIgnoreBpmError(Object... params);


}
