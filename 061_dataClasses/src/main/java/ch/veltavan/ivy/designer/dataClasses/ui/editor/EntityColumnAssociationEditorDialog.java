/*
 * Modal dialog for editing the association settings of one entity class field: association type,
 * cascade types, mapped-by field and orphan removal. Choices are read from the field when the area
 * is built and written back to it only when OK is pressed, so cancelling leaves the field
 * unchanged. Changing the association type switches the cascade checkboxes and the mapped-by combo
 * on or off, and a filter recomputes mapped-by candidates from the selected association. The
 * orphan checkbox is enabled only for one-to-many or one-to-one with a mapped-by field. Both
 * combos list an empty entry first meaning none.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.ivy.scripting.dataclass.EntityClassFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldCascadeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EntityColumnAssociationEditorDialog extends Dialog
{
  private IEntityClassField entityField;
  private ITypeAnalyser typeAnalyser;
  private CascadeTypesComponent cascadeTypesUi;
  private AssociationTypeComponent associationTypeUi;
  private MappedByComponent mappedByUi;
  private Button orphanUi;
  private MappedByFilter mappedByFilter;

  public EntityColumnAssociationEditorDialog(Shell parentShell, IEntityClassField entityClassField, ITypeAnalyser typeAnalyser)
  {
    super(parentShell);
    // Resizable, modal to the whole application, with standard title bar trim.
    setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
    this.entityField = entityClassField;
    this.typeAnalyser = typeAnalyser;
  }

  @Override
  protected Control createDialogArea(final Composite parent)
  {
    Composite composite = (Composite) super.createDialogArea(parent);

    // offer the possible associations
    associationTypeUi = new AssociationTypeComponent(composite, SWT.NONE);
    // Only the associations computed as possible for this field are offered.
    associationTypeUi.setInput(EntityClassUtil.getPossibleAssociations(entityField, typeAnalyser));
    // Runs for user changes and also for the programmatic selection further down, by which time
    // the cascade and mapped-by components exist; a null association (the empty entry) disables
    // the cascade checkboxes.
    associationTypeUi.addSelectionChangedListener(event -> {

      var association = associationTypeUi.toEntry(event.getSelection());
      boolean associationSelected = association != null;
      cascadeTypesUi.setEnabled(associationSelected);
      mappedByUi.associationSelected(association);
      updateOrphanUiEnabling();

    });
    cascadeTypesUi = new CascadeTypesComponent(composite, SWT.NONE);
    // Pre-checks the field's saved cascade types before the association selection decides whether
    // they are enabled.
    cascadeTypesUi.setSelection(entityField.getCascadeTypes());

    Label mappedByLbl = new Label(composite, SWT.WRAP);
    mappedByLbl.setText("mapped by:");
    mappedByUi = new MappedByComponent(composite, SWT.NONE);
    // The combo's input is the field names reported for the field's type; the filter added later
    // narrows them to valid mapped-by candidates.
    mappedByUi.setInput(EntityClassUtil.getFieldNames(entityField.getType(), typeAnalyser));
    mappedByUi.addSelectionChangedListener(event -> updateOrphanUiEnabling());
    GridData mappedByGrid = new GridData();
    mappedByGrid.minimumWidth = 100;
    mappedByGrid.grabExcessHorizontalSpace = true;
    mappedByUi.getCombo().setLayoutData(mappedByGrid);

    Label orphanLbl = new Label(composite, SWT.WRAP);
    orphanLbl.setText("orphans:");
    orphanUi = new Button(composite, SWT.CHECK);
    orphanUi.setText("remove");
    orphanUi.setSelection(entityField.removeOrphans());

    // Selecting the saved association fires the listener above, which sets the enabling of the
    // cascade, mapped-by and orphan controls; the mapped-by filter does not exist yet at that
    // moment, and MappedByComponent tolerates its absence.
    associationTypeUi.setSelectedEntry(entityField.getAssociation());
    // The filter is created only now because its constructor reads the selected association from
    // associationTypeUi.
    mappedByFilter = new MappedByFilter();
    mappedByUi.addFilter(mappedByFilter);
    mappedByUi.setSelectedEntry(entityField.getMappedByFieldName());

    return composite;
  }

  private void updateOrphanUiEnabling()
  {
    var association = associationTypeUi.getSelectedEntry();
    // Example: ONE_TO_MANY with mapped-by "owner" enables the checkbox; ONE_TO_MANY with the empty
    // entry, or any other association, disables it. Blank is tested because the mapped-by combo
    // returns the empty entry as an empty string rather than null.
    boolean enable = (association == EntityClassFieldAssociation.ONE_TO_MANY
            || association == EntityClassFieldAssociation.ONE_TO_ONE)
            && StringUtils.isNotBlank(mappedByUi.getSelectedEntry());
    orphanUi.setEnabled(enable);
  }

  private void updateModifiersOfEntityClassField()
  {
    // Copies all four settings, including the state of a disabled orphan checkbox; a blank
    // mapped-by entry is passed as an empty string and the empty association entry as null.
    entityField.setAssociation(associationTypeUi.getSelectedEntry());
    entityField.setCascadeTypes(cascadeTypesUi.getSelection());
    entityField.setMappedByFieldName(mappedByUi.getSelectedEntry());
    entityField.setRemoveOrphans(orphanUi.getSelection());
  }

  @Override
  protected void okPressed()
  {
    updateModifiersOfEntityClassField();
    super.okPressed();
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    newShell.setText("Association");
    super.configureShell(newShell);
  }

  static class AssociationTypeComponent extends TypedComboViewer<EntityClassFieldAssociation>
  {

    public AssociationTypeComponent(Composite parent, int style)
    {
      super(parent, style, EntityClassFieldAssociation.class);
    }

  }

  /**
   * Checkbox group for cascade types laid out in two columns: the label and the ALL checkbox span
   * both, and each other type gets an empty filler label in the first column so its checkbox sits
   * indented in the second.
   */
  static class CascadeTypesComponent extends Composite
  {
    private Button allAssociations;
    /**
     * Holds every checkbox including the ALL one, each carrying its cascade type as widget data.
     */
    private List<Button> associationButtons = new ArrayList<>();

    public CascadeTypesComponent(Composite parent, int style)
    {
      super(parent, style);
      setLayout(new GridLayout(2, false));

      Label label = new Label(this, SWT.WRAP);
      label.setText("cascade:");
      label.setToolTipText("Defines the cascadable operations which are propagated to the associated Entity.");
      GridData labelGrid = new GridData();
      labelGrid.horizontalSpan = 2;
      label.setLayoutData(labelGrid);

      allAssociations = createAssociationButton(this, IvyScriptFieldCascadeType.ALL);
      GridData allCheck = new GridData();
      allCheck.horizontalSpan = 2;
      allAssociations.setLayoutData(allCheck);

      // Every cascade type except ALL, in enum declaration order.
      for (IvyScriptFieldCascadeType type : EnumSet.complementOf(EnumSet.of(IvyScriptFieldCascadeType.ALL)))
      {
        new Label(this, SWT.WRAP);
        createAssociationButton(this, type);
      }
    }

    private Button createAssociationButton(Composite composite, IvyScriptFieldCascadeType type)
    {
      Button checkbox = new Button(composite, SWT.CHECK);
      var typeInfo = new CascadeTypeLabelProvider(type);
      checkbox.setText(typeInfo.getName());
      checkbox.setToolTipText(typeInfo.getDescription());
      checkbox.setData(type);
      checkbox.addSelectionListener(new AssociationCheckListener());
      associationButtons.add(checkbox);
      return checkbox;
    }

    /**
     * Only ever checks boxes and never clears them, so it suits setting the initial state; ALL in
     * the set checks every box, ALL included.
     */
    public void setSelection(EnumSet<IvyScriptFieldCascadeType> selected)
    {
      for (Button associationButton : associationButtons)
      {
        boolean isChecked = selected.contains(associationButton.getData())
                || selected.contains(IvyScriptFieldCascadeType.ALL);
        if (isChecked)
        {
          associationButton.setSelection(isChecked);
        }
      }
    }

    /**
     * ALL wins: if it is checked the result is just ALL; otherwise each checked detail type is
     * collected, and nothing checked gives an empty set.
     */
    public EnumSet<IvyScriptFieldCascadeType> getSelection()
    {
      EnumSet<IvyScriptFieldCascadeType> cascadeTypes = EnumSet.noneOf(IvyScriptFieldCascadeType.class);
      if (allAssociations.getSelection())
      {
        cascadeTypes.add(IvyScriptFieldCascadeType.ALL);
        return cascadeTypes;
      }
      for (Button modifierCheckBox : associationButtons)
      {
        if (modifierCheckBox.getSelection())
        {
          cascadeTypes.add((IvyScriptFieldCascadeType) modifierCheckBox.getData());
        }
      }
      return cascadeTypes;
    }

    /**
     * Toggles every checkbox, ALL included, instead of the composite itself, and does not call the
     * inherited setEnabled.
     */
    public void setEnabled(boolean enable)
    {
      associationButtons.stream().forEach(checkbox -> {
        checkbox.setEnabled(enable);
      });
    }

    /**
     * Keeps ALL consistent with the detail checkboxes: toggling ALL sets every box to its state,
     * unchecking any detail clears ALL, and checking the last unchecked detail sets ALL.
     */
    private class AssociationCheckListener implements SelectionListener
    {

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Events that do not come from a checkbox carrying a cascade type are ignored.
        if (!(e.getSource() instanceof Button))
        {
          return;
        }
        Button source = (Button) e.getSource();
        if (!(source.getData() instanceof IvyScriptFieldCascadeType))
        {
          return;
        }
        IvyScriptFieldCascadeType type = (IvyScriptFieldCascadeType) source.getData();

        boolean isSelectAll = type == IvyScriptFieldCascadeType.ALL;
        if (isSelectAll)
        {
          for (Button checkbox : associationButtons)
          {
            checkbox.setSelection(source.getSelection());
          }
        }
        else
        {
          if (!source.getSelection())
          {
            allAssociations.setSelection(false);
          }
          else if (allDetailedAssociationsAreChecked())
          {
            allAssociations.setSelection(true);
          }
        }
      }

      private boolean allDetailedAssociationsAreChecked()
      {
        // ALL is in the same list, so it is skipped; only the detail boxes decide.
        for (Button association : associationButtons)
        {
          if (association == allAssociations)
          {
            continue;
          }
          if (!association.getSelection())
          {
            return false;
          }
        }
        return true;
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // nothing to do
      }

    }
  }

  /**
   * Inner, non-static class so it can reach the dialog's mappedByFilter.
   */
  private final class MappedByComponent extends TypedComboViewer<String>
  {
    private String lastMappingField;

    public MappedByComponent(Composite parent, int style)
    {
      super(parent, style, String.class);
    }

    /**
     * Enables the combo only for ONE_TO_MANY and ONE_TO_ONE. On disabling it remembers the current
     * entry, and on re-enabling it restores that entry after the candidates have been recomputed
     * and the list refreshed.
     */
    private void associationSelected(EntityClassFieldAssociation newAssociation)
    {
      boolean doEnable = newAssociation == EntityClassFieldAssociation.ONE_TO_MANY
              || newAssociation == EntityClassFieldAssociation.ONE_TO_ONE;
      // If the enabled state does not flip, an enabled combo only gets its candidates updated.
      boolean enablingStateHasNotchanged = isEnabled() == doEnable;
      if (enablingStateHasNotchanged)
      {
        if (doEnable && mappedByFilter != null)
        {
          mappedByFilter.update();
          refresh();
        }
        return;
      }

      // Must run before refresh and setEnabled so that the entry remembered is the one selected
      // while the combo was still enabled.
      storeLastSelection(doEnable);
      if (mappedByFilter != null)
      {
        mappedByFilter.update();
      }
      refresh();

      setEnabled(doEnable);
      restoreSelection(doEnable);
    }

    private void storeLastSelection(boolean doEnable)
    {
      if (!doEnable)
      {
        lastMappingField = this.getSelectedEntry();
      }
    }

    private void restoreSelection(boolean doEnable)
    {
      if (doEnable && lastMappingField != null)
      {
        setSelectedEntry(lastMappingField);
      }
    }

  }

  /**
   * Hides names that are not mapped-by candidates for the current association, but always lets the
   * blank none entry through so that no mapping stays selectable.
   */
  private final class MappedByFilter extends ViewerFilter
  {

    private List<String> mappedByCandidates = Collections.emptyList();

    public MappedByFilter()
    {
      update();
    }

    public void update()
    {
      // Candidates depend on the selected association, so callers run update and then refresh the
      // viewer whenever the association changes.
      mappedByCandidates = EntityClassUtil.getPossibleMappedByFields(entityField,
              entityField.getDataClass().getName(), typeAnalyser, associationTypeUi.getSelectedEntry());
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
      if (StringUtils.isBlank((String) element))
      {
        return true;
      }
      if (mappedByCandidates.contains(element))
      {
        return true;
      }
      return false;
    }
  }

  /**
   * Combo viewer restricted to entries of one type, with NONE as the first item standing for no
   * choice.
   */
  static class TypedComboViewer<T> extends ComboViewer
  {
    public static final String NONE = "";
    private Class<T> type;

    public TypedComboViewer(Composite parent, int style, Class<T> type)
    {
      super(parent, style);
      this.type = type;
      setContentProvider(new EntryContentProvider());
    }

    public void setSelectedEntry(T entry)
    {
      // Null is shown as NONE because the content provider always supplies NONE as an item.
      var entryToSelect = nullToNone(entry);
      setSelection(new StructuredSelection(entryToSelect), true);
    }

    private Object nullToNone(T entry)
    {
      if (entry == null)
      {
        return NONE;
      }
      return entry;
    }

    public T getSelectedEntry()
    {
      return toEntry(getSelection());
    }

    /**
     * Returns null for a non-structured or empty selection and for elements not of the viewer's
     * type, so the association combo maps NONE to null, while a String combo returns NONE as the
     * empty string.
     */
    public T toEntry(ISelection selection)
    {
      if (selection instanceof StructuredSelection)
      {
        var firstElement = ((StructuredSelection) selection).getFirstElement();
        if (firstElement == null)
        {
          return null;
        }
        if (type.isAssignableFrom(firstElement.getClass()))
        {
          @SuppressWarnings("unchecked")
          T entry = (T) firstElement;
          return entry;
        }
      }
      return null;
    }

    public void setEnabled(boolean enable)
    {
      getCombo().setEnabled(enable);
    }

    public boolean isEnabled()
    {
      return getCombo().isEnabled();
    }

    private static class EntryContentProvider implements IStructuredContentProvider
    {

      @Override
      public Object[] getElements(Object inputElement)
      {
        List<Object> elements = asList(inputElement);
        return elements.toArray(new Object[elements.size()]);
      }

      /**
       * Prepends NONE, then adds the input's elements if it is a Collection or an array; any other
       * input, including null, yields just NONE.
       */
      private static List<Object> asList(Object inputElement)
      {
        List<Object> elements = new ArrayList<>();
        elements.add(NONE);
        if (inputElement instanceof Collection)
        {
          elements.addAll((Collection<?>) inputElement);
        }
        if (inputElement instanceof Object[])
        {
          elements.addAll(Arrays.asList((Object[]) inputElement));
        }
        return elements;
      }

      @Override
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
      {
      }

      @Override
      public void dispose()
      {
      }
    }
  }

}
