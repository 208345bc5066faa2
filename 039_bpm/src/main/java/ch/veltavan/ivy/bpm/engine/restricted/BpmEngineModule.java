package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.internal.di.ProcessElementScopeImpl;
import ch.veltavan.ivy.bpm.engine.internal.mock.MockedCallProvider;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;

import com.google.inject.AbstractModule;

/**
 * The injection module for the Bpm Engine.
 */
public class BpmEngineModule extends AbstractModule {

  @Override
  protected void configure() {
    // One shared scope instance backs every binding annotated with ProcessElementScoped in this
    // injector.
    ProcessElementScopeImpl processElementScope = new ProcessElementScopeImpl();
    bindScope(ProcessElementScoped.class, processElementScope);
    // The mock that a test installed for the injected process element, or null.
    bind(Mocker.MockedCall.class).toProvider(MockedCallProvider.class);
  }
}
