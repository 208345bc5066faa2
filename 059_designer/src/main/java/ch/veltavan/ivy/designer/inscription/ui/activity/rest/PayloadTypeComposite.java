/*
 * A two-column composite that pairs a type combo with a browse button. The button opens a
 * type-selection dialog. A class name picked there is wrapped in a QualifiedType and set as the
 * combo's selection, and getSelectedName reads that selection back. The browse toolbar follows the
 * combo's visibility. hideFromGridWith extends this so that a companion label and the whole
 * composite also hide and give up their grid space. setIvyProject should be called before the
 * button is used, because the dialog is opened with the stored project.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.BinaryInput;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.TypeSelectionDialog;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.listeners.FreeGridSpaceVisibilityListener;
import ch.veltavan.swt.listeners.VisibilityListener;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import java.util.Objects;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Combination of type input with a "browse" button <br>
 */
public class PayloadTypeComposite extends Composite
{
  /**
   * Null until setIvyProject is called; it is read only when the browse button is clicked.
   */
  private IIvyProject project;
  public final ComboViewer cmbType;
  private final ToolItem btnTypeChooser;

  public PayloadTypeComposite(Composite parent, int style)
  {
    super(parent, style);
    // Zero margins and spacing keep the combo and button flush, so the pair lines up in the parent
    // grid like one widget.
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.marginBottom = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    this.setLayout(gridLayout);

    cmbType = new ExtendableComboViewer(this, SWT.NONE);
    Combo combo = cmbType.getCombo();
    GridData gd_combo = new GridData(SWT.RIGHT, SWT.FILL, false, true, 1, 1);
    combo.setLayoutData(gd_combo);
    cmbType.setContentProvider(ArrayContentProvider.getInstance());
    // The byte-array type is shown as "Array<byte>"; every other element falls back to
    // LabelProvider's default text.
    cmbType.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element)
      {
        // Objects.equals tolerates a null element without throwing.
        if (Objects.equals(element, BinaryInput.BYTE_ARRAY))
        {
          return "Array<byte>";
        }
        return super.getText(element);
      }
    });

    var toolBar = new ToolBar(this, SWT.HORIZONTAL);
    toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
    btnTypeChooser = new ToolItem(toolBar, SWT.FLAT);
    Image classImg = IconFactory.get(parent).getClass16();
    btnTypeChooser.setImage(classImg);
    btnTypeChooser.setToolTipText("Datatype Browser");
    btnTypeChooser.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // open() returns null when the dialog is cancelled, and in that case the current selection
        // is left unchanged.
        String className = TypeSelectionDialog.create(parent.getShell(), project).open();
        if (className != null)
        {
          // The chosen name is wrapped in the same QualifiedType form as the combo's input
          // elements.
          QualifiedType newType = new QualifiedType(className);
          cmbType.setSelection(new StructuredSelection(newType));
        }
      }
    });

    // Ties the toolbar to the combo's control, so hiding the combo also hides the browse button.
    new VisibilityListener() {
      @Override
      protected void handleVisible(Control control, boolean visible)
      {
        toolBar.setVisible(visible);
      }      
    }
    .installOn(cmbType.getControl());
  }

  public void setIvyProject(IIvyProject project)
  {
    this.project = project;
  }

  public void setAvailableNames(QualifiedType[] names)
  {
    // ArrayContentProvider turns each array entry into one combo item, replacing the previous
    // items.
    cmbType.setInput(names);
  }

  public QualifiedType getSelectedName()
  {
    // Takes the first element of the combo selection and casts it; every element comes from
    // setAvailableNames or the browse dialog.
    return (QualifiedType) EclipseSelectionUtil.getFirstElement(cmbType.getSelection());
  }

  public void hideFromGridWith(Control label)
  {
    // When the combo's visibility changes, the label and this composite follow it. The super call
    // is given the composite rather than the combo, so the composite's own grid cell is released.
    new FreeGridSpaceVisibilityListener()
    {
      @Override
      protected void handleVisible(Control control, boolean visible)
      {
        label.setVisible(visible);
        PayloadTypeComposite.this.setVisible(visible);
        super.handleVisible(PayloadTypeComposite.this, visible);
      }      
    }
    .installOn(cmbType.getControl());
    // A separate listener on the label frees the label's grid cell as well, so no empty column is
    // left behind.
    new FreeGridSpaceVisibilityListener().installOn(label);
  }

}
