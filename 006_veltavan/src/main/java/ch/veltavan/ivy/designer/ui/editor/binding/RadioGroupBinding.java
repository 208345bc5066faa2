/*
 * Binds a group of radio buttons to one model value, where each radio stores its value in its
 * widget data. The radios are found each time by scanning the composite's children for buttons
 * with the RADIO style. Setting the value selects the radio whose data equals it, and reading the
 * value returns the data of the first selected radio, or null. Besides the group-wide suppliers
 * inherited from the base class, per-value functions can enable or hide single radios, and hidden
 * radios are excluded from grid layout.
 */
package ch.veltavan.ivy.designer.ui.editor.binding;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RadioGroupBinding<T> extends ModelUiBinding<T> implements SelectionListener
{
  private final Composite radioGroupComposite;
  private Function<T, Boolean> radioEnabler;
  private Function<T, Boolean> radioVisibler;

  public RadioGroupBinding(Composite radioGroupComposite, IModifyable modifyable, Supplier<T> modelValueSupplier, Consumer<T> uiValueConsumer)
  {
    super(modifyable, modelValueSupplier, uiValueConsumer);
    this.radioGroupComposite = radioGroupComposite;
    // Only radios that exist at construction time get this listener; children added later are
    // skipped.
    for (Button radio : getRadioButtons())
    {
      radio.addSelectionListener(this);
    }
  }

  public Composite getControl()
  {
    return radioGroupComposite;
  }

  @Override
  protected void setUiData(T data)
  {
    for (Button radio : getRadioButtons())
    {
      // Matching uses equals on the radio data, so each radio must carry data of the bound type.
      // Radios that do not match are cleared, which leaves at most one selected.
      if (radio.getData().equals(data))
      {
        radio.setSelection(true);
      }
      else
      {
        radio.setSelection(false);
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  protected T getUiData()
  {
    // With no radio selected, the loop ends and null is returned.
    for (Button radio : getRadioButtons())
    {
      if (radio.getSelection())
      {
        return (T) radio.getData();
      }
    }

    return null;
  }

  @Override
  protected void setEnabled(boolean enabled)
  {
    getRadioButtons().stream().forEach(it -> it.setEnabled(enabled));
  }

  @Override
  protected void setVisible(boolean visible)
  {
    getRadioButtons().stream().forEach(it -> updateVisible(it, visible));
  }

  private List<Button> getRadioButtons()
  {
    // Returns a new list on each call, in the composite's child order.
    return Arrays.asList(radioGroupComposite.getChildren()).stream()
            .filter(it -> isRadioButton(it)).map(it -> (Button) it).collect(Collectors.toList());
  }

  private boolean isRadioButton(Control control)
  {
    if (control instanceof Button)
    {
      Button button = (Button) control;
      // Style flags are bits, so a nonzero AND means RADIO is set, whatever other style bits are
      // present.
      if ((button.getStyle() & SWT.RADIO) > 0)
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    dataModifiedOnUi();
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e)
  {
    // not used
  }

  /**
   * Adds an extra listener to the current radios, so the caller is notified of selections next to
   * the binding's own handling.
   */
  public void addSelectionListener(SelectionListener selectionListener)
  {
    for (Button radio : getRadioButtons())
    {
      radio.addSelectionListener(selectionListener);
    }
  }

  /**
   * Decides per radio value whether the radio is enabled.
   * 
   * @param radioEnabler
   */
  public void setEnabler(Function<T, Boolean> radioEnabler)
  {
    this.radioEnabler = radioEnabler;
  }

  @Override
  protected void updateEnabled()
  {
    // The group-wide enabler runs first, so the per-value result overrides it for each radio.
    super.updateEnabled();
    if (radioEnabler != null)
    {

      // Example: with values A and B and a function that returns false for B, radio A is enabled
      // and radio B is disabled.
      for (Button radio : getRadioButtons())
      {
        T value = getData(radio);
        Boolean enabled = radioEnabler.apply(value);
        radio.setEnabled(enabled);
      }
    }
  }

  /**
   * Decides per radio value whether the radio is visible.
   * 
   * @param radioVisibler
   */
  public void setVisibler(Function<T, Boolean> radioVisibler)
  {
    this.radioVisibler = radioVisibler;
  }

  @Override
  protected void updateVisible()
  {
    super.updateVisible();
    if (radioVisibler != null)
    {

      for (Button radio : getRadioButtons())
      {
        T value = getData(radio);
        Boolean visible = radioVisibler.apply(value);
        updateVisible(radio, visible);
      }
    }
  }

  /**
   * Hides or shows one radio, and for GridData layouts also sets exclude so a hidden radio takes
   * no space.
   */
  private void updateVisible(Button radio, boolean visible)
  {
    radio.setVisible(visible);
    Object layoutData = radio.getLayoutData();
    // The instanceof test is false for null, so the null check adds nothing.
    if (layoutData != null && layoutData instanceof GridData)
    {
      GridData gridData = (GridData) radio.getLayoutData();
      gridData.exclude = !visible;
    }
    // The composite is re-packed after each radio changes, so its size follows the visible radios.
    radioGroupComposite.pack();
  }

  @SuppressWarnings("unchecked")
  private T getData(Button radio)
  {
    return (T) radio.getData();
  }
}
