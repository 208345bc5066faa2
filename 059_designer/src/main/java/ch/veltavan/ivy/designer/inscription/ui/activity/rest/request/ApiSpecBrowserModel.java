/*
 * Holds the REST resource selected in a spec browser, together with a supplier for the service
 * spec. Selection changes are announced through valueChanged(true). The spec is fetched from the
 * supplier again on every getRestServiceSpec call, so it always reflects the supplier's current
 * result.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;
import ch.veltavan.ui.model.UiWidgetModel;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public class ApiSpecBrowserModel extends UiWidgetModel<ApiSpecBrowserModel>
{
  private final Supplier<Optional<RestServiceSpec>> restSpec;
  /**
   * Null means nothing is selected; getSelection wraps it in an Optional.
   */
  private RestResource selection;

  public ApiSpecBrowserModel(Supplier<Optional<RestServiceSpec>> restSpec, RestResource select)
  {
    this.restSpec = restSpec;
    this.selection = select;
  }

  public Optional<RestResource> getSelection()
  {
    return Optional.ofNullable(selection);
  }

  /**
   * Only trigger change if it actually is changed
   */
  public void setSelection(RestResource r)
  {
    // Objects.equals handles null on both sides, so setting null when the selection is already
    // null fires nothing.
    if (Objects.equals(selection, r))
    {
      return;
    }
    setSelectionForced(r);
  }

  /**
   * Re-trigger model update.
   */
  public void setSelectionForced(RestResource r)
  {
    // Unlike setSelection, this notifies listeners even when r equals the current selection.
    selection = r;
    valueChanged(true);
  }

  public Optional<RestServiceSpec> getRestServiceSpec()
  {
    return restSpec.get();
  }

}
