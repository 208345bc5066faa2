package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;

import java.util.concurrent.Future;

/**
 * Configure project, parameters, session and HTTP options on the chain, then finish with one of
 * the execute methods.
 */
@PublicAPI
public interface RequestBuilder {

  RequestBuilder onProject(String projectName);

  @PublicAPI
  HttpRequestBuilder http();

  @PublicAPI
  RequestBuilder withParam(String key, String value);

  @PublicAPI
  SessionChooser as();

  /**
   * Execute the pre-defined process.
   *
   * @return the result. Never <code>null</code>.
   */
  @PublicAPI
  ExecutionResult execute();

  /**
   * You may not use this method if you want to assert against {@link ExecutionResult#exception()}.
   * <p/>
   * If this method executes BPM process and some Bpm error is thrown, this error will be only logged in mock BPM Event Log
   * (/interactiveoffline/bpmeventlog.html) and ignored then. However technical Bpm errors are not ignored.
   *
   * @return the result. Never <code>null</code>.
   */
  @PublicAPI
  ExecutionResult executeAndIgnoreBpmError();

  /**
   * Same as execute, but the result arrives through the Future; Future.get blocks until it is
   * available.
   */
  Future<ExecutionResult> executeAsynchronous();
}
