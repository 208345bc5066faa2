/*
 * Builds one StyleComboDialogField for each attribute name and lays them out in a grid. Each field
 * shows the value of its attribute on the element set by setElementContext. The apply listener may
 * be set before or after layout: createField hands the stored listener to new fields, and
 * setDefaultApplyListener updates fields that already exist. refreshData runs both after layout
 * and after a context change, so whichever of the two comes last fills the fields. reset drops
 * both the element and the fields.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.IDialogFieldApplyListener;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.ISupportTextValue;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.StyleComboDialogField;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.attrgroup.IElementContextable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * A group of attributes of a tag, one text field each, showing the values of the element in
 * context. Each field carries its attribute's descriptor under the key "KEY_ATTR" and applies
 * through the default apply listener.
 */
@SuppressWarnings("restriction")
public class AttributeGroup implements IElementContextable
{
  /**
   * Key of the AttributeDescriptor attached to each field; refreshData reads the attribute name
   * back through it.
   */
  private static final String KEY_ATTR = "KEY_ATTR";

  private final Entity fTagEntity;
  private final List<String> fAttrNames;
  private final List<DialogField> fDialogFields = new ArrayList<>();
  /**
   * Held so that fields created later get the same listener; null until setDefaultApplyListener is
   * called.
   */
  private IDialogFieldApplyListener fDefaultApplyListener;
  /**
   * Null before setElementContext and after reset; refreshData then shows empty text in every
   * field.
   */
  private IDOMElement fElement;

  public AttributeGroup(Entity tagEntity, List<String> attrNames)
  {
    fTagEntity = tagEntity;
    fAttrNames = attrNames;
  }

  public void setDefaultApplyListener(IDialogFieldApplyListener listener)
  {
    fDefaultApplyListener = listener;
    // Fields created before this call would otherwise keep the listener they were built with.
    for (DialogField field : fDialogFields)
    {
      field.setDialogFieldApplyListener(listener);
    }
  }

  @Override
  public void setElementContext(IDOMNode ancestor, IDOMElement element)
  {
    // The ancestor is not used; only the element decides the values shown.
    fElement = element;
    refreshData();
  }

  /** creates a field for each attribute, in rows of a grid in the parent */
  public void layoutDialogFields(TabbedPropertySheetWidgetFactory factory, Composite parent)
  {
    // Dropping the old fields keeps a repeated layout from adding a second set of fields to the
    // list.
    fDialogFields.clear();
    int columns = 1;
    for (String attrName : fAttrNames)
    {
      DialogField field = createField(attrName);
      fDialogFields.add(field);
      // The grid gets as many columns as the widest field needs. For example, if one field needs 3
      // controls and the others need 2, the grid has 3 columns, and each field fills a whole row
      // of 3.
      columns = Math.max(columns, field.getNumberOfControls());
    }
    Composite container = factory.createComposite(parent);
    container.setLayout(new GridLayout(columns, false));
    container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    for (DialogField field : fDialogFields)
    {
      field.doFillIntoGrid(factory, container, columns);
      field.handleGrabHorizontal();
    }
    // The fields start empty, so a context set before layout is shown only through this call.
    refreshData();
  }

  private DialogField createField(String attrName)
  {
    StyleComboDialogField field = new StyleComboDialogField(SWT.NONE);
    field.setLabelText(attrName + ":");
    field.putAttachedData(KEY_ATTR, new AttributeDescriptor(attrName));
    field.setDialogFieldApplyListener(fDefaultApplyListener);
    return field;
  }

  /** shows the values of the element in context (empty without one) */
  public void refreshData()
  {
    for (DialogField field : fDialogFields)
    {
      // Fields without a String-typed text value or without a descriptor are skipped.
      if (field instanceof ISupportTextValue && field.getAttachedData(KEY_ATTR) instanceof IPropertyPageDescriptor)
      {
        String name = ((IPropertyPageDescriptor) field.getAttachedData(KEY_ATTR)).getAttributeName();
        // A missing element, or a null value, is shown as empty text.
        String value = fElement == null ? "" : fElement.getAttribute(name);
        ((ISupportTextValue) field).setTextWithoutUpdate(value == null ? "" : value);
      }
    }
  }

  /** forgets the element and the fields (their controls are gone) */
  public void reset()
  {
    // Once the list is empty, refreshData has no effect until layoutDialogFields runs again.
    fElement = null;
    fDialogFields.clear();
  }

  /** an attribute of the group's tag */
  private final class AttributeDescriptor implements IPropertyPageDescriptor
  {
    private final String fAttrName;

    private AttributeDescriptor(String attrName)
    {
      fAttrName = attrName;
    }

    /**
     * The id of the tag entity's model serves as the URI; it is null when the entity has no model.
     */
    @Override
    public String getUri()
    {
      return fTagEntity.getModel() == null ? null : fTagEntity.getModel().getId();
    }

    @Override
    public String getTagName()
    {
      return fTagEntity.getId();
    }

    @Override
    public String getAttributeName()
    {
      return fAttrName;
    }

    @Override
    public String getLabel()
    {
      return fAttrName;
    }

    /**
     * Description, value type and required state are fixed: null, null and false for every
     * attribute.
     */
    @Override
    public String getDescription()
    {
      return null;
    }

    @Override
    public String getValueType()
    {
      return null;
    }

    @Override
    public boolean isRequired()
    {
      return false;
    }
  }
}
