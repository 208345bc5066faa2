/*
 * Installs a default mock on one engine's mock context for every process element matched by the
 * UI-element filter. Each installed mock throws DefaultMockException, naming the element's type,
 * name and id. The mock context is opened in the constructor, and mockUiElements installs the
 * mocks afterwards.
 */
package ch.veltavan.ivy.bpm.engine.client.restricted;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineModelService;
import ch.veltavan.ivy.bpm.engine.restricted.mock.IMockContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.filter.IProcessElementFilter;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

public class DefaultUiMocker {

  private final IMockContext mockContext;
  private final IBpmEngineModelService modelService;

  public DefaultUiMocker(IBpmEngine engine) {
    this.modelService = engine.getModelService();
    this.mockContext = engine.openMockContext();
  }

  public void mockUiElements() {
    var processElements = modelService.searchMatchingProcessElements(IProcessElementFilter.uiElement());
    processElements.forEach(this::mockElement);
  }

  private void mockElement(IProcessElement processElement) {
    // Elements that accept a call mock get one, and all others get a plain mock; in both cases
    // running the element throws rather than producing a CompositeObject.
    if (mockContext.canCallMock(processElement)) {
      mockContext.installCallMockFor(processElement,
              (inputs, context) -> DefaultUiMocker.defaultUiMock(processElement));
    } else {
      mockContext.installMockFor(processElement, (input) -> DefaultUiMocker.defaultUiMock(processElement));
    }
  }

  private static CompositeObject defaultUiMock(IProcessElement element) {
    throw new DefaultMockException(element);
  }

  public static class DefaultMockException extends IllegalStateException {
    public DefaultMockException(IProcessElement element) {
      super("No mock installed for " + element.getType() + " '" + element.getName() + "' [" + element.getId() + "]");
    }
  }
}
