/*
 * Section part that stacks four blocks in one column: dialog type radio buttons, a description
 * text, a start method list and a method list. The radio buttons and the text write straight into
 * the descriptor held in the shared model field and then mark the part dirty. The two lists only
 * display elements and are reloaded through setFormInput or updateGui. canModify defers to the
 * model and reports any failure in an error dialog.
 */
package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UserDialogInterfacePart extends SectionPart implements IModifyable
{
  private final static Logger LOGGER = Logger.getPackageLogger(UserDialogInterfacePart.class);

  private final DialogType dialogTypeSection;
  private final DescriptionText descriptionText;
  private final SectionElementList methodsSection;
  private final SectionElementList startMethodsSection;
  /**
   * Not final because setFormInput replaces it; the inner classes read this field, so they always
   * see the current descriptor.
   */
  private IUserDialogDescriptor model;

  public UserDialogInterfacePart(Composite parent, IManagedForm managedForm, IUserDialogDescriptor model, int style)
  {
    super(parent, managedForm.getToolkit(), style);
    // Assigned before the blocks are built, because the DialogType and DescriptionText
    // constructors call isImmutable, which reads this field.
    this.model = model;
    getSection().setText("User Dialog Interface");

    FormToolkit toolkit = managedForm.getToolkit();
    Composite composite = toolkit.createComposite(getSection());
    composite.setLayout(new GridLayout(1, false));
    getSection().setClient(composite);

    // Creation order fixes the vertical order of the blocks in the one-column grid.
    dialogTypeSection = new DialogType(managedForm);
    dialogTypeSection.createComponent(composite, "Dialog Type");
    
    descriptionText = new DescriptionText(managedForm);
    descriptionText.createComponent(composite, "Description");
    
    startMethodsSection = new StartMethodList(this, managedForm);
    startMethodsSection.createComponent(composite, "Start Methods");
    methodsSection = new MethodList(this, managedForm);
    methodsSection.createComponent(composite, "Methods");
    
    toolkit.paintBordersFor(composite);
    toolkit.adapt(composite);
  }

  @Override
  public boolean setFormInput(Object input)
  {
    // The input must be an IUserDialogDescriptor. Each list gets the new input and is then
    // refreshed. Returning false tells the managed form that this part did not select the input.
    model = (IUserDialogDescriptor) input;
    methodsSection.setInput(model);
    startMethodsSection.setInput(model);
    methodsSection.updateGui();
    startMethodsSection.updateGui();

    return false;
  }

  public void updateGui()
  {
    methodsSection.updateGui();
    startMethodsSection.updateGui();
  }

  @Override
  public boolean canModify()
  {
    try
    {
      // The model decides, using the shell for any dialog it opens. A ResourceDataModelException
      // is logged and shown, and then counts as not modifiable.
      return model.canModify(getSection().getShell());
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error(ex);
      SwtCommonDialogs.openErrorDialog(getSection().getShell(), ex);
    }
    return false;
  }

  public boolean isImmutable()
  {
    return model.isImmutable();
  }

  private final class DialogType
  {
    private IManagedForm managedForm;
    private boolean isEditable;
    /**
     * The registered view technologies are read once, when this block is constructed.
     */
    private final List<IViewTechnologyConfiguration> registeredViewTechnologies;
    
    private DialogType(IManagedForm managedForm)
    {
      this.managedForm = managedForm;
      isEditable = !isImmutable();
      registeredViewTechnologies = ViewTechnologyConfigurationRegistry.getInstance().getRegisteredViewTechnologies();
    }

    public Composite createComponent(Composite parentParent, String title)
    {
      FormToolkit toolkit = managedForm.getToolkit();
      Composite parent = toolkit.createComposite(parentParent);
      // Three columns hold the label and the radio buttons; further buttons wrap onto following
      // rows.
      GridLayout layout = new GridLayout(3, false);
      layout.marginWidth = 1;
      parent.setLayout(layout);
      parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      Label label = toolkit.createLabel(parent, title);
      String labelColor = isEditable ? "org.eclipse.ui.forms.TITLE" : "org.eclipse.ui.forms.BORDER";
      label.setForeground(toolkit.getColors().getColor(labelColor));
      GridData gd = new GridData();
      label.setLayoutData(gd);
      addDialogTypeRadioButtons(toolkit, parent);
      return parent;
    }

    private void addDialogTypeRadioButtons(FormToolkit toolkit, Composite parent)
    {
      // One radio button is created for each id in the JSF technology list. SWT radio buttons
      // sharing a parent select one another exclusively.
      for (String dialogTypeId : getAvailableDialogTypes())
      {
        String dialogTypeName = getDialogTypeNameForId(dialogTypeId);
        
        Button button = toolkit.createButton(parent, dialogTypeName, SWT.RADIO);
        // The match is made by display name, so the current technology's id is first mapped to its
        // name.
        button.setSelection(isCurrentDialogType(dialogTypeName));
        button.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> 
        {
          setDialogType(dialogTypeId);
          // Flags the part dirty so the editor treats the change as unsaved.
          markDirty();
        }));
      }
    }

    private List<String> getAvailableDialogTypes()
    {
      return IvyConstants.JSF_VIEW_TECHNOLOGIES;
    }

    private String getCurrentDialogType()
    {
      return model.getViewTechnology();
    }

    private void setDialogType(String dialogViewTechnology)
    {
      model.setViewTechnology(dialogViewTechnology);
    }    
    
    private boolean isCurrentDialogType(String dialogTypeName)
    {
      return StringUtils.equals(dialogTypeName, getDialogTypeNameForId(getCurrentDialogType()));
    }
    
    /**
     * This is a linear search over the registered technologies. An id with no match, including a
     * null current technology, throws IllegalStateException, so building the radio buttons fails.
     */
    private String getDialogTypeNameForId(String dialogTypeId)
    {
      for (IViewTechnologyConfiguration viewTechnology : registeredViewTechnologies)
      {
        if (viewTechnology.getIdentifier().equals(dialogTypeId))
        {
          return viewTechnology.getName();
        }
      }
      throw new IllegalStateException("No dialog type for id '"+dialogTypeId+"' found.");
    }
  }
  
  private final class DescriptionText
  {
    private IManagedForm managedForm;
    private boolean isEditable;

    private DescriptionText(IManagedForm managedForm)
    {
      this.managedForm = managedForm;
      isEditable = !isImmutable();
    }

    public Composite createComponent(Composite parentParent, String title)
    {
      FormToolkit toolkit = managedForm.getToolkit();
      Composite parent = toolkit.createComposite(parentParent);
      GridLayout layout = new GridLayout(3, false);
      layout.marginWidth = 1;
      parent.setLayout(layout);
      parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      Label label = toolkit.createLabel(parent, title);
      String labelColor = isEditable ? "org.eclipse.ui.forms.TITLE" : "org.eclipse.ui.forms.BORDER";
      label.setForeground(toolkit.getColors().getColor(labelColor));
      GridData gd = new GridData();
      label.setLayoutData(gd);
      // The text is created in the outer composite, not in this block's grid, so it forms its own
      // row below the label.
      final Text text = toolkit.createText(parentParent, model.getDescription(), 67);
      text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      // Every modification writes the whole text into the model and marks the part dirty.
      text.addModifyListener(event -> {
              model.setDescription(text.getText());
              markDirty();
      });      
      return parent;
    }
  }
  
  private final class StartMethodList extends SectionElementList
  {
    private StartMethodList(UserDialogInterfacePart formPart, IManagedForm managedForm)
    {
      super(formPart, managedForm);
    }

    @Override
    public Object[] getListContent()
    {
      // Converted to a fresh array on each call, so each refresh reflects the model's current
      // start methods.
      return model.getStartMethods().toArray();
    }
  }
  
  private final class MethodList extends SectionElementList
  {
    private MethodList(UserDialogInterfacePart formPart, IManagedForm managedForm)
    {
      super(formPart, managedForm);
    }

    @Override
    public Object[] getListContent()
    {
      // Lists every method of the descriptor; the start-method icon comes from
      // SectionElementList's label provider.
      return model.getMethods().toArray();
    }
  }
}
