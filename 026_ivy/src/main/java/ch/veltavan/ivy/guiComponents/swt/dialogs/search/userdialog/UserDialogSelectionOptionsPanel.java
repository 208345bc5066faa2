/*
 * Builds a horizontal panel with one checkbox per registered view technology and stores each
 * technology's identifier as the checkbox data. The selection content initialises the checkboxes
 * from the filter, listens to them and reads the checked identifiers back.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog;

import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class UserDialogSelectionOptionsPanel extends Composite
{
  /**
   * Kept in registry order; both the checkbox states and the selected-identifier list follow this
   * order.
   */
  private final List<Button> viewTechButtons = new ArrayList<>();

  UserDialogSelectionOptionsPanel(Composite parent, int style)
  {
    super(parent, style);
    initialize();
  }

  private void initialize()
  {
    configureLayout();
    createViewTechnologyButtons();
  }

  private void configureLayout()
  {
    RowLayout optionsLayout = new RowLayout(SWT.HORIZONTAL);
    optionsLayout.marginLeft = 0;
    optionsLayout.spacing = 5;
    setLayout(optionsLayout);
  }

  private void createViewTechnologyButtons()
  {
    // A nested composite with its own row layout and no top margin holds the checkboxes.
    Composite buttonGroup = new Composite(this, SWT.NONE);
    RowLayout layout = new RowLayout(SWT.HORIZONTAL);
    layout.marginTop = 0;
    buttonGroup.setLayout(layout);

    ViewTechnologyConfigurationRegistry registry = ViewTechnologyConfigurationRegistry.getInstance();
    for (IViewTechnologyConfiguration viewTech : registry.getRegisteredViewTechnologies())
    {
      Button button = new Button(buttonGroup, SWT.CHECK);
      button.setText(viewTech.getName());
      // The identifier is later compared with the filter lists and cast back to `String`.
      button.setData(viewTech.getIdentifier());
      viewTechButtons.add(button);
    }
  }

  List<Button> getViewTechButtons()
  {
    return viewTechButtons;
  }

  void initializeComponents(UserDialogSelectionDialog.UserDialogContentFilter filter)
  {
    setSelectionOnViewTechButtons(filter.viewTechnologyIdentifiers);
    disableComponents(filter.changableViewTechnologyFilters);
  }

  private void setSelectionOnViewTechButtons(List<String> viewTechnologyIdentifiers)
  {
    // A null list leaves every checkbox in its initial, unchecked state.
    if (viewTechnologyIdentifiers == null)
    {
      return;
    }

    for (Button button : viewTechButtons)
    {
      // Example: with identifiers ["x"] and checkboxes carrying x and y, only x ends up checked.
      boolean selected = viewTechnologyIdentifiers.contains(button.getData());
      button.setSelection(selected);
    }
  }

  List<String> getSelectedViewTechnologyIdentifiers()
  {
    // Builds a new list on each call; it is empty when no checkbox is checked.
    List<String> viewTechnologyIdentifiers = new ArrayList<>();
    for (Button button : viewTechButtons)
    {
      if (button.getSelection())
      {
        String viewTechnologyIdentifier = (String) button.getData();
        viewTechnologyIdentifiers.add(viewTechnologyIdentifier);
      }
    }
    return viewTechnologyIdentifiers;
  }

  private void disableComponents(List<String> changableViewTechnologyFilters)
  {
    // Null keeps every checkbox enabled, while an empty list disables all of them.
    if (changableViewTechnologyFilters == null)
    {
      return;
    }

    for (Button button : viewTechButtons)
    {
      if (!changableViewTechnologyFilters.contains(button.getData()))
      {
        disable(button);
      }
    }
  }

  private void disable(Control control)
  {
    control.setEnabled(false);
  }

  void addSelectionListener(final SelectionListener selectionListener)
  {
    // Only the view-technology checkboxes get the listener, so every event source it sees is one
    // of them.
    for (Button button : viewTechButtons)
    {
      button.addSelectionListener(selectionListener);
    }

  }
}
