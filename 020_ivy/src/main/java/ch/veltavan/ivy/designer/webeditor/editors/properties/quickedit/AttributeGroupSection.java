/*
 * Shows a group of tag attributes as dialog fields in a tabbed property page and writes edits back
 * to the selected element. The constructor registers one apply listener on the group. Then
 * setInput points the group at the selected element, createControls lays out its fields, each
 * model change refreshes them, and dispose resets the group.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit;

import ch.veltavan.ivy.designer.webeditor.editors.properties.command.ChangeAttributeCommand;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.IDialogFieldApplyListener;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.ISupportTextValue;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

/**
 * A section that displays a group of attributes for a tag.
 * 
 */
@SuppressWarnings({ "restriction", "deprecation" })
public class AttributeGroupSection extends BaseCustomSection {

	// Key under which each field stores its attribute descriptor; the listener reads it back to
	// learn which attribute to write.
	private static final Object KEY_ATTR = "KEY_ATTR";
	private final AttributeGroup fGroup;
	private final IDialogFieldApplyListener fFieldApplyListener = field ->{
		Object attr = field.getAttachedData(KEY_ATTR);
		// Fields without a descriptor, and applies made while no element is selected, are ignored.
		// The field is assumed to hold text, and empty text removes the attribute through
		// ChangeAttributeCommand.
		if(attr instanceof IPropertyPageDescriptor && getElement() != null)
		{
			ISupportTextValue textValue = (ISupportTextValue) field;
			ChangeAttributeCommand command = new ChangeAttributeCommand(getElement(), ((IPropertyPageDescriptor)attr).getAttributeName(),textValue.getText());
			command.execute();
		}
	};
	
	public AttributeGroupSection(Entity tagEntity, List<String> attrNames) {
		this(new AttributeGroup(tagEntity, attrNames));
	}

	public AttributeGroupSection(AttributeGroup group) {
		fGroup = group;
		fGroup.setDefaultApplyListener(fFieldApplyListener);
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// The selected element is passed as both arguments of the element context.
		fGroup.setElementContext(getElement(), getElement());
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		TabbedPropertySheetWidgetFactory factory = aTabbedPropertySheetPage.getWidgetFactory();
		fGroup.layoutDialogFields(factory, parent);
	}

	/**
	 * update data in these UI fields when any thing in model/DOM tree changed.
	 */
	@Override
	protected void notifyChanged(final INodeNotifier notifier, final int eventType, final Object changedFeature, final Object oldValue,
			final Object newValue, final int pos) {
		// Every notification refreshes all fields, whatever the event type, changed feature or
		// values.
		if (fGroup != null)
		{
			fGroup.refreshData();
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		fGroup.reset();
	}
}
