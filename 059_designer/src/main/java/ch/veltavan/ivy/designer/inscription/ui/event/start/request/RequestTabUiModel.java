/*
 * Builds the model behind the request tab of a request start element. It holds a checkbox for
 * whether the element may be started by an HTTP request, plus header, custom field and permission
 * sub-models. Each part is attached to the shared tab model and reads and writes the element held
 * by the configurator passed in.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request;

import ch.veltavan.ivy.designer.inscription.ui.event.start.protect.RequestPermissionModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.process.config.event.start.request.RequestModifierConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ui.model.UiCheckboxModel;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class RequestTabUiModel extends UiModel<RequestStart, RequestModifierConfigurator>
{
  /**
   * This initializer runs after super(configurator) returns and before the constructor body, so
   * the checkbox already exists when the constructor adds it to the tab.
   */
  public final UiCheckboxModel canBeStartedWithHttp = createCanBeStarted();
  public final RequestHeaderModel headerModel;
  public final StartCustomFieldModel customFieldModel;
  public final RequestPermissionModel permissionModel;

  RequestTabUiModel(RequestModifierConfigurator configurator)
  {
    super(configurator);
    tab.addChild(canBeStartedWithHttp);
    headerModel = new RequestHeaderModel(configurator, tab);
    customFieldModel = new StartCustomFieldModel(configurator, tab);
    permissionModel = new RequestPermissionModel(configurator.permission, tab);
  }

  private UiCheckboxModel createCanBeStarted()
  {
    Supplier<Boolean> get = () -> configurator.getElement().isStartByHttpRequestAllowed();
    Consumer<Boolean> set = allow -> configurator.getElement().setStartByHttpRequestAllowed(allow);
    // The getter and setter call configurator.getElement() on every use, so they act on whatever
    // element the configurator holds at that moment. When nothing else applies, the checkbox
    // defaults to true.
    return create().checkbox(get, set)
       .withDefaultValue(Boolean.TRUE);
  }
}
