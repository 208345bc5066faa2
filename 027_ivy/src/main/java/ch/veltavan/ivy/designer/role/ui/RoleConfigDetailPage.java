/*
 * Details page showing the role name and display name for the role selected in the master part.
 * selectionChanged and refresh copy the role's values into the two text fields while the
 * updatingTextFields flag is set. modifyText writes user edits straight back to the role, which is
 * why commit has nothing to do. verifyText blocks typing when the editor disallows modification,
 * while the flag lets programmatic loads through. initialize must run before createContents,
 * because the form toolkit comes from the managed form.
 */
package ch.veltavan.ivy.designer.role.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.role.DisplayRole;
import ch.veltavan.swt.SwtUtil;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Details page containing the name and display name of the selected role.
 */
public class RoleConfigDetailPage implements IDetailsPage, ModifyListener, VerifyListener {

  private IManagedForm managedForm;
  private final IModifyable modifyable;
  private DisplayRole role;
  private Text textIdentifier;
  private Text textDisplayName;
  /**
   * True only while loadFromDataModel fills the text fields, so the listeners neither write the
   * loaded values back to the role nor reject them.
   */
  private boolean updatingTextFields = false;

  /**
   * Creates a <code>RoleConfigDetailPage</code> object.
   */
  public RoleConfigDetailPage(IModifyable _modifyable)
  {
    this.modifyable = _modifyable;
  }

  /**
   * Creates the widgets inside the details page.
   */
  public void createContents(Composite parent)
  {
    // start with TableWrapLayout
    TableWrapLayout layout = new TableWrapLayout();
    layout.topMargin = 5;
    layout.leftMargin = 5;
    layout.rightMargin = 2;
    layout.bottomMargin = 2;
    layout.numColumns = 2;
    parent.setLayout(layout);

    // Toolkit (parent of details page) is a FormToolkit
    FormToolkit toolkit = managedForm.getToolkit();
    // we don't want a border with our stuff
    toolkit.setBorderStyle(SWT.NULL);

    Section roleSection =
    toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
    roleSection.marginWidth = 10;
    roleSection.setText("Role configuration");
    TableWrapLayout configLayout = new TableWrapLayout();
    Composite roleConfigComp = toolkit.createComposite(roleSection);
    configLayout.leftMargin = 2;
    configLayout.rightMargin = 2;
    configLayout.numColumns = 2;
    roleConfigComp.setLayout(configLayout);

    // identifier
    Label labelIdentifier = toolkit.createLabel(roleConfigComp, "Role name:");
    labelIdentifier.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    // This page listens to both fields itself; modifyText tells them apart by the event source.
    textIdentifier = toolkit.createText(roleConfigComp, "");
    textIdentifier.addVerifyListener(this);
    textIdentifier.addModifyListener(this);

    // display name
    Label labelDisplayName = toolkit.createLabel(roleConfigComp, "Display name:");
    labelDisplayName.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    textDisplayName = toolkit.createText(roleConfigComp, "");
    textDisplayName.addVerifyListener(this);
    textDisplayName.addModifyListener(this);

    // setup layouts for our components
    TableWrapData td = new TableWrapData(TableWrapData.LEFT);
    labelIdentifier.setLayoutData(td);
    td = new TableWrapData(TableWrapData.FILL_GRAB);
    textIdentifier.setLayoutData(td);

    td = new TableWrapData(TableWrapData.LEFT);
    labelDisplayName.setLayoutData(td);
    td = new TableWrapData(TableWrapData.FILL_GRAB);
    textDisplayName.setLayoutData(td);

    toolkit.paintBordersFor(roleConfigComp);
    roleSection.setClient(roleConfigComp);
    td = new TableWrapData(TableWrapData.FILL_GRAB);
    td.colspan = 2;
    roleSection.setLayoutData(td);
    
    // toggle editable on child context - e.g. SWT text widgets
    SwtUtil.makeReadonly(parent, modifyable.isImmutable());
  }

  /**
   * Nothing to commit; changes are written directly to the role.
   */
  public void commit(boolean onSave)
  {
  }

  public void dispose()
  {
  }

  public void initialize(IManagedForm _managedForm)
  {
    this.managedForm = _managedForm;
  }

  public boolean isStale()
  {
    // With no role selected there is nothing to compare, so the page reports itself as not stale.
    if (role == null)
    {
      return false;
    }
    // check if text changed from model
    if (!role.getIdentifier().equals(textIdentifier.getText())) {
      return true;
    }
    // The display name is compared after trimming, with blank text counting as null. A role
    // without a display name whose field holds only spaces is therefore not stale, while any
    // difference that remains after trimming makes the page stale.
    String currentDisplayName = getDisplayName();
    if (role.getDisplayName() != null && !role.getDisplayName().equals(currentDisplayName)
            || role.getDisplayName() == null && currentDisplayName != null) {
      return true;
    }
    return false;
  }

  @Override
  public void refresh()
  {
    loadFromDataModel();
  }

  public void setFocus()
  {
  }

  public boolean setFormInput(Object i)
  {
    return false;
  }

  public void selectionChanged(IFormPart part, ISelection selection)
  {
    // Only the first element of the selection is shown, and it is cast to DisplayRole.
    role = (DisplayRole)((IStructuredSelection) selection).getFirstElement();
    loadFromDataModel();
  }

  /**
   * Load all data from the data model.
   *
   */
  private void loadFromDataModel()
  {
    updatingTextFields = true;
    // the Everybody role is read-only
    if("Everybody".equals(role.getIdentifier())) {
      textIdentifier.setEditable(false);
      textIdentifier.setEnabled(false);
    }
    else {
      textIdentifier.setEditable(true);
      textIdentifier.setEnabled(true);
    }
    
    textIdentifier.setText(role.getIdentifier());
    // A null display name is shown as an empty field; the display name of a linked role is shown
    // but disabled.
    textDisplayName.setText(role.getDisplayName() == null ? "" : role.getDisplayName());
    textDisplayName.setEnabled(!role.isLinkedRole());
    updatingTextFields = false;
  }

  @Override
  public void modifyText(ModifyEvent e)
  {
    // Edits reach the role only when they come from the user and the editor allows modification.
    // The display name is stored trimmed, or as null when it is blank.
    if (!updatingTextFields && modifyable.canModify()) {
      if (e.getSource() == textDisplayName) {
        role.setDisplayName(getDisplayName());
      }
      else if (e.getSource() == textIdentifier) {
        role.setIdentifier(textIdentifier.getText());
      }
    }
  }

  public boolean isDirty()
  {
    // Changes go directly into the role, so this part never holds unsaved state of its own.
    return false;
  }

  /**
   * After trimming the input if it is empty returns null.
   *
   */
  private String getDisplayName()
  {
    // For example, "  Admin " yields "Admin", and "   " yields null.
    String txt = textDisplayName.getText().trim();
    if (txt.length() == 0)
    {
      return null;
    }
    return txt;
  }
  
  /*
   * Avoid editing when form is readonly
   */
  @Override
  public void verifyText(VerifyEvent e)
  {
    if (!updatingTextFields && !modifyable.canModify()) {
      // Setting doit to false cancels the keystroke or paste before the text changes, so no modify
      // event follows.
      e.doit = false;
    }
  }
}
