/*
 * Collects one sub-process call: the context, plus a SubBpmRequest for the chosen start element.
 * The session chooser and the HTTP builder also change that request through the package-private
 * accessors. Parameters come either from withParam calls or from execute's varargs, never from
 * both. Execution hands the request to BpmExecutorFactory, which builds a callable and runs it.
 */
package ch.veltavan.ivy.bpm.engine.client.sub.impl;

import ch.veltavan.ivy.bpm.engine.client.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.bpm.engine.client.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.impl.ExecutionResultImpl;
import ch.veltavan.ivy.bpm.engine.client.internal.BpmExecutorFactory;
import ch.veltavan.ivy.bpm.engine.client.internal.SubBpmRequest;
import ch.veltavan.ivy.bpm.engine.client.sub.SubHttpRequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.sub.SubRequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.sub.SubSessionChooser;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.ArrayUtils;

public class SubRequestBuilderImpl implements SubRequestBuilder {

  private final ExecContext context;
  private final SubBpmRequest request;

  public SubRequestBuilderImpl(ExecContext context, BpmElement subStart) {
    this.context = context;
    this.request = new SubBpmRequest(subStart);
  }

  @Override
  public SubSessionChooser as() {
    return new SubSessionChooserImpl(this);
  }

  @Override
  public SubHttpRequestBuilder http() {
    return new SubHttpRequestBuilderImpl(this);
  }

  @Override
  public SubRequestBuilderImpl withParam(String name, Object value) {
    request.params.put(name, value);
    return this;
  }

  @Override
  public ExecutionResult execute(Object... params) {
    return execute(false, params);
  }

  @Override
  public ExecutionResult executeAndIgnoreBpmError(Object... params) {
    return execute(true, params);
  }

  private ExecutionResult execute(boolean ignoreBpmErrors, Object... params) {
    // Varargs are stored together as one array under a single key. For example, with no withParam
    // calls, execute(1, "a") puts the array [1, "a"] into params; after withParam("x", 1), the
    // same call throws IllegalArgumentException.
    if (ArrayUtils.isNotEmpty(params)) {
      if (!request().params.isEmpty()) {
        throw new IllegalArgumentException(
                "Parameter params must be empty if input parameters are already defined "
                        + "with method withParam");
      }
      request().params.put("", params);
    }
    // The ignore flag goes to the factory together with the finished request, so params must be
    // complete at this point.
    Callable<ExecutionResultImpl> executable = new BpmExecutorFactory(context).toExecutable(request(),
            ignoreBpmErrors);
    return BpmExecutorFactory.execute(executable);
  }

  SubBpmRequest request() {
    return request;
  }

  ExecContext context() {
    return context;
  }

}
