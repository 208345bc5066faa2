/*
 * Builds the "Body" group of the REST request tab as one three-column Group. The group holds
 * input-type radios, an entity-type row, a raw script editor, a form table, a mapping tree and a
 * content-type row. Each input is a public field that other code fills and shows or hides. Nearly
 * every widget carries a FreeGridSpaceVisibilityListener, so hiding it also frees its grid space
 * and the group shrinks to the visible inputs. The composite itself leaves its parent's layout
 * when hidden. main opens it alone in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import ch.veltavan.ivy.designer.inscription.ui.activity.rest.PayloadTypeComposite;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.InputTypeRadios;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget.RestFormTable;
import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;
import ch.veltavan.swt.listeners.FreeGridSpaceVisibilityListener;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

class RestBodyGroup extends Composite
{
  public final InputTypeRadios inputType;
  public final ComboViewer cmbMediaType;
  public final IvyScriptEditor rawInput;
  public final RestFormTable formInput;
  public final PayloadTypeComposite entityType;
  public final MappingTreeWithCode entityInput;
  
  RestBodyGroup(Composite parent, int style)
  {
    super(parent, style);

    // A single column with no margins lets the inner Group fill this composite.
    GridLayout baseLayout = new GridLayout(1, true);
    baseLayout.verticalSpacing = 0;
    baseLayout.marginWidth = 0;
    baseLayout.marginHeight = 0;
    this.setLayout(baseLayout);

    Group grpBody = new Group(this, SWT.NONE);
    // Three columns hold a label plus its control, while the editors span all three columns.
    grpBody.setLayout(new GridLayout(3, false));
    GridData gd_grpBody = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    grpBody.setLayoutData(gd_grpBody);
    grpBody.setText("Body");

    this.inputType = new InputTypeRadios(grpBody, SWT.NONE);
    new FreeGridSpaceVisibilityListener().installOn(inputType);

    Label lblEntitytype = new Label(grpBody, SWT.NONE);
    // The label grabs the spare width, which pushes the right-aligned entity-type composite to the
    // far edge.
    lblEntitytype.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
    lblEntitytype.setAlignment(SWT.RIGHT);
    lblEntitytype.setText("Entity-Type");
    this.entityType = new PayloadTypeComposite(grpBody, SWT.NONE);
    entityType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    // Links the label to the entity-type combo, so both disappear together and free their cells.
    entityType.hideFromGridWith(lblEntitytype);

    this.rawInput = IvyScriptEditor.create(grpBody).modeMacro().toScriptEditor();
    // Spans all three columns so the editor takes the full row.
    rawInput.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    new FreeGridSpaceVisibilityListener().installOn(rawInput.getControl());

    this.formInput = new RestFormTable(grpBody, SWT.NONE);
    formInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    new FreeGridSpaceVisibilityListener()
    {
      @Override
      protected void handleVisible(Control control, boolean visible)
      {
        // The viewer is refreshed each time the table becomes visible, before its space is
        // restored, so rows changed while it was hidden are shown.
        if (visible)
        {
          formInput.getViewer().refresh();
        }
        super.handleVisible(control, visible);
      }      
    }.installOn(formInput);

    // The mapping tree also spans the full row, and its listener hides it along with its grid
    // space.
    this.entityInput = IvyInscriptionScript.createMappingTreeTableWithCode(grpBody);
    entityInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    new FreeGridSpaceVisibilityListener().installOn(entityInput);

    Label lblMediatype = new Label(grpBody, SWT.NONE);
    // Spanning two columns lets the label plus the combo fill all three columns of the row.
    lblMediatype.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
    lblMediatype.setAlignment(SWT.RIGHT);
    lblMediatype.setText("Content-Type");
    cmbMediaType = new ExtendableComboViewer(grpBody, SWT.NONE).withUserInput();
    // The label's own listener frees its cell; the combo's listener below also hides the label, so
    // the row vanishes as one.
    new FreeGridSpaceVisibilityListener().installOn(lblMediatype);
    new FreeGridSpaceVisibilityListener()
    {
      @Override
      protected void handleVisible(Control control, boolean visible)
      {
        lblMediatype.setVisible(visible);
        super.handleVisible(control, visible);
      }
    }.installOn(cmbMediaType.getControl());
    // The combo does not grab width, so it keeps its preferred size at the end of the row.
    cmbMediaType.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
  }

  @Override
  public void setVisible(boolean visible)
  {
    ((GridData) this.getLayoutData()).exclude = !visible;
    super.setVisible(visible);
  }

  public static void main(String[] args)
  {
    // Opens the group alone in a test shell so its layout can be checked by eye.
    RootTestShell.run(shell -> {
      return new RestBodyGroup(shell, SWT.NONE);
    });
  }
}
