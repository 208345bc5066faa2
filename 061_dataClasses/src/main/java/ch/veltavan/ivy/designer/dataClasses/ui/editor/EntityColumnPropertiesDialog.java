/*
 * Lets the user choose which modifiers apply to one entity field, using a modal dialog of check
 * boxes. createDialogArea builds one box per modifier except PERSISTENT, ticks each box from the
 * field, and records it in modifierButtonMap. Every click re-runs enableDisable, which gathers the
 * ticked modifiers and asks EntityClassUtil which boxes stay enabled. Only okPressed writes the
 * choices back to the field and then has EntityClassUtil clean up its modifiers, so cancelling
 * leaves the field unchanged.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EntityColumnPropertiesDialog extends Dialog
{
  /**
   * Maps each offered modifier to its check box. PERSISTENT never gets an entry, so the enable
   * pass and the write-back both leave that modifier as the field already had it.
   */
  private Map<DataClassFieldModifier, Button> modifierButtonMap = new HashMap<DataClassFieldModifier, Button>(DataClassFieldModifier.values().length);
  private IEntityClassField entityClassField;
  private ITypeAnalyser typeAnalyser;

  /**
   * One listener is shared by every check box, so ticking or unticking any box re-evaluates which
   * boxes may be enabled.
   */
  private SelectionAdapter selectionAdapter = new SelectionAdapter()
  {
    @Override
    public void widgetSelected(SelectionEvent e)
    {
      enableDisable();
    }
  };

  public EntityColumnPropertiesDialog(Shell parentShell, IEntityClassField _entityClassField, ITypeAnalyser _typeAnalyser)
  {
    super(parentShell);
    // The dialog is a modal, resizable shell with a title and a close button.
    setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
    entityClassField = _entityClassField;
    typeAnalyser = _typeAnalyser;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite composite = (Composite) super.createDialogArea(parent);
    // One check box per modifier; the persistent modifier is not offered here
    for (DataClassFieldModifier modifier : DataClassFieldModifier.values())
    {
      if (modifier == DataClassFieldModifier.PERSISTENT)
      {
        continue;
      }
      Button modifierCheckBox = new Button(composite, SWT.CHECK);
      modifierCheckBox.setText(modifier.getName());
      modifierCheckBox.setToolTipText(modifier.getDescription());
      modifierCheckBox.addSelectionListener(selectionAdapter);
      // The box starts with the field's current state, so opening and pressing OK without changes
      // keeps the same modifiers.
      modifierCheckBox.setSelection(entityClassField.hasModifier(modifier));
      modifierButtonMap.put(modifier, modifierCheckBox);
    }
    // This runs once after all boxes exist, so the initial enabled states already reflect the
    // field's existing modifiers before any click.
    enableDisable();

    return composite;
  }

  /**
   * The method works in two passes. The first pass collects the complete set of ticked modifiers.
   * The second pass checks each box against that whole set; doing both in one loop would test
   * early boxes against a partial set. Disabling a box does not clear its tick, so a ticked but
   * disabled box still counts here and in the write-back.
   */
  private void enableDisable()
  {
    Set<DataClassFieldModifier> modifiers = EnumSet.noneOf(DataClassFieldModifier.class);
    for (DataClassFieldModifier modifier : modifierButtonMap.keySet())
    {
      Button modifierCheckBox = modifierButtonMap.get(modifier);
      if (modifierCheckBox.getSelection())
      {
        modifiers.add(modifier);
      }
    }
    for (DataClassFieldModifier modifier : modifierButtonMap.keySet())
    {
      Button modifierCheckBox = modifierButtonMap.get(modifier);
      // The field's type and the type analyser are passed along, so whether a modifier is possible
      // may depend on the field's type as well as on the other ticked modifiers.
      modifierCheckBox.setEnabled(EntityClassUtil.isModifierPossible(modifier, modifiers, entityClassField.getType(), typeAnalyser));
    }
  }

  /**
   * Each mapped modifier is made to match its box: ticked means added and unticked means removed.
   * cleanupModifiers runs only after every add and remove, so it sees the final set.
   */
  private void updateModifiersOfEntityClassField()
  {
    for (DataClassFieldModifier modifier : modifierButtonMap.keySet())
    {
      Button modifierCheckBox = modifierButtonMap.get(modifier);
      if (modifierCheckBox.getSelection())
      {
        entityClassField.addModifier(modifier);
      }
      else
      {
        entityClassField.removeModifier(modifier);
      }
    }
    EntityClassUtil.cleanupModifiers(entityClassField, typeAnalyser);
  }

  @Override
  protected void okPressed()
  {
    // The write-back must come before super.okPressed, which closes the dialog and disposes the
    // check boxes; reading their selection afterwards would throw.
    updateModifiersOfEntityClassField();
    super.okPressed();
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    newShell.setText("Properties");
    super.configureShell(newShell);
  }

}
