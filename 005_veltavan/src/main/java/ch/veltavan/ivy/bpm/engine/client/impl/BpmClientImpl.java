/*
 * Entry point of the client: start() hands out a new start builder bound to the shared execution
 * context, and mock() gives access to element mocking.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.ivy.bpm.engine.client.BpmClient;
import ch.veltavan.ivy.bpm.engine.client.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.client.restricted.ProcessElementMocker;
import ch.veltavan.ivy.bpm.engine.client.start.ByBuilder;
import ch.veltavan.ivy.bpm.engine.client.start.impl.ByBuilderImpl;

public class BpmClientImpl implements BpmClient
{
  private final ExecContext context;
  /**
   * Created once per client, so every mock() call returns this same instance and its mocking setup
   * is kept across calls.
   */
  private final ProcessElementMocker mocker;

  public BpmClientImpl(ExecContext context)
  {
    this.context = context;
    this.mocker = new ProcessElementMocker();
  }

  @Override
  public ByBuilder start()
  {
    return new ByBuilderImpl(this.context);
  }

  @Override
  public Mocker mock()
  {
    return mocker;
  }
}
