/*
 * The model for the "persist task on creation" option of a request start. The checkbox reads and
 * writes the element's flag and defaults to false. It is enabled only while the element's required
 * permissions allow only workflow users. A listener keeps the user's choice across a disable: on
 * disabling it remembers the checked state and unchecks, and on re-enabling it restores that
 * state.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request.task;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.request.RequestModifierConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.UiModelListener;
import ch.veltavan.ui.model.event.EnableChangeEvent;
import ch.veltavan.ui.model.event.UiModelEvent;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class OptionsModel
{
  public final UiCheckboxModel persist;

  public void bindTo(OptionsComposite composite)
  {
    IvySwtBinder binder = new IvySwtBinder();
    binder.bind(persist).to(composite.persistTask);
  }

  public OptionsModel(RequestModifierConfigurator configurator, UiTabModel tab)
  {
    persist = createPersistModel(configurator.getElement());
    tab.addChild(persist);
  }

  private UiCheckboxModel createPersistModel(RequestStart start)
  {
    Supplier<Boolean> get = () -> start.isTaskOnCreationPersistent();
    Consumer<Boolean> set = value -> start.setTaskOnCreationPersistent(value);
    var enabled = (BooleanSupplier) () -> start.getRequiredPermissions().onlyWorkflowUsers();
    var check = new IvyUiModelFactory().checkbox(get, set)
        .withDefaultValue(Boolean.FALSE)
        .withEnabler(enabled);
    // The listener is seeded with the element's current flag, so a re-enable that comes before any
    // disable restores that value.
    check.addUiModelListener(new PreserveCheckStateOnDisabling(get.get()));
    return check;
  }

  /**
   * Preserve checkbox 'on-creation' state when 'only workflow users' is toggled
   */
  private final class PreserveCheckStateOnDisabling implements UiModelListener
  {
    /**
     * Holds the checked state to restore the next time the checkbox becomes enabled.
     */
    private boolean wasEnabled;

    private PreserveCheckStateOnDisabling(Boolean defaultValue)
    {
      wasEnabled = defaultValue;
    }

    @Override
    public void modelChanged(UiModelEvent evt)
    {
      // Only enable changes are handled, so the setChecked calls below do not feed back into this
      // branch unless they raise an enable change.
      if (evt instanceof EnableChangeEvent)
      {
        // For example: the flag is true and the permissions change so the checkbox is disabled,
        // which stores true and unchecks it. When the permissions change back, the checkbox is
        // checked again.
        if (persist.isEnabled())
        {
          persist.setChecked(wasEnabled);
        }
        else
        {
          wasEnabled = persist.getChecked();
          persist.setChecked(false);
        }
      }
    }
  }
}
