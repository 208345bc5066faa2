/*
 * Wizard page that lists the available convert factories as a check list and keeps the checked
 * ones in the shared wizard Model. Check state is always read from the model and every toggle
 * writes a new list back, so the model, not the table, holds the selection; the page is complete
 * only while at least one factory is selected.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.swt.layout.GridDataBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class ConvertersPage extends WizardPage
{

  private final IvyProjectConvertWizard.Model model;
  private CheckboxTableViewer factoriesTable;

  ConvertersPage(IvyProjectConvertWizard.Model model)
  {
    super("converters");
    this.model = model;
    setTitle("Choose Converters");
    setDescription("Select the converters to execute.");
  }

  @Override
  public void createControl(Composite parent)
  {
    // Stays incomplete until setVisible or a check change computes the real state from the model.
    setPageComplete(false);
    factoriesTable = CheckboxTableViewer.newCheckList(parent, SWT.NONE);
    factoriesTable.getTable().setLayoutData(new GridDataBuilder().grapSpace().fill().toGridData());
    factoriesTable.setContentProvider(new ContentProvider());
    factoriesTable.setLabelProvider(new FactoryLabelProvider());
    factoriesTable.setCheckStateProvider(new CheckStateProvider());
    factoriesTable.addCheckStateListener(new CheckStateListener());
    setControl(factoriesTable.getTable());
  }

  private void selectionChanged()
  {
    setPageComplete(model.hasSelectedFactories());
  }

  /**
   * Refreshes the list each time the page is shown, since the project selection may have changed
   * which factories apply, and clears the converted flag so the conversion has to be run again.
   */
  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    factoriesTable.setInput(model.factories());
    model.resetConverted();
    selectionChanged();
    if (model.factories().isEmpty())
    {
      setErrorMessage("No converters available for selected projects");
    }
    else
    {
      setErrorMessage(null);
    }
  }

  private static final class FactoryLabelProvider extends LabelProvider
  {
    @Override
    public String getText(Object element)
    {
      return ((IvyProjectConvertFactory) element).name();
    }
  }

  private final class CheckStateProvider implements ICheckStateProvider
  {
    @Override
    public boolean isChecked(Object element)
    {
      return model.selectedFactories().contains(element);
    }

    @Override
    public boolean isGrayed(Object element)
    {
      return false;
    }
  }

  private final class CheckStateListener implements ICheckStateListener
  {
    @Override
    public void checkStateChanged(CheckStateChangedEvent event)
    {
      // Copies first because the model's list can be an immutable List.of; setting the new list
      // also clears the model's converted flag.
      ArrayList<IvyProjectConvertFactory> selectedFactories = new ArrayList<>(model.selectedFactories());
      if (event.getChecked())
      {
        selectedFactories.add((IvyProjectConvertFactory) event.getElement());
      }
      else
      {
        selectedFactories.remove(event.getElement());
      }
      model.selectedFactories(selectedFactories);
      selectionChanged();
    }
  }

  private static final class ContentProvider implements IStructuredContentProvider
  {
    @Override
    public Object[] getElements(Object inputElement)
    {
      // The input is always the List that setVisible passes in.
      @SuppressWarnings("unchecked")
      List<Object> list = (List<Object>) inputElement;
      return list.toArray(new Object[list.size()]);
    }
  }

}
