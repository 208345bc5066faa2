/*
 * Edits a select-one menu element through two text inputs. One binds the menu's value attribute to
 * the user's selection, and the other binds the value of its f:selectItems child that supplies the
 * entries. show builds the main composite, both inputs and the control buttons, and only then
 * initialises the event listeners. Each input has a browser action that is disabled when the
 * dialog's data class lacks a suitable String type. commit writes only changed values through
 * ChangeAttributeCommand, and unbindAll strips both bindings before closing with SUBMIT.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.composite;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.AttributeEditingHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.IAttributeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.CollectionBrowserAction;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.DataBrowserAction;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.ObjectBrowserAction;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.InputTextEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.command.ChangeAttributeCommand;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.IvyClassHelper;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SelectOneMenuEditor extends AbstractCompositeEditor {

	private static final String USER_INPUT_ATTRIBUTE_LABEL = "value";
	private static final String ENTRY_INPUT_ATTRIBUTE_LABEL = "items value";
	private static final String UNUSED = "unused";
	
	/**
	 * Both inputs are set by createInputControls and read by commit, so commit needs show to have
	 * run first.
	 */
	private IAttributeEditorPart fUserSelectionInput;
	private IAttributeEditorPart fEntriesInput;
	
	public SelectOneMenuEditor(Composite parent, Element sourceElement) {
		super(parent, SWT.NONE, sourceElement);
	}
	
	@SuppressWarnings(UNUSED)
	@Override
	protected void createInputControls() {
		// The user dialog supplies the data class that both browser actions inspect.
		IUserDialog userDialog = DataBindingUtil.getUserDialog(getSourceElement());
		
		createUserSelectInput(userDialog);
		createEntriesInput(userDialog);
	}
	
	@Override
	public void show() {
		createMainComposite();
		createInputControls();
		createControlButtons(true);
		
		initEventListeners();
	}

	private void createEntriesInput(IUserDialog userDialog) {
		fEntriesInput = new InputTextEditor(this, ENTRY_INPUT_ATTRIBUTE_LABEL);
		fEntriesInput.initControl();
		fEntriesInput.setPromptText("Bind value for the display of entries...");
		
		// The browser is restricted to collections of String; without one in the data class, the
		// action stays but is disabled with an explanatory tooltip.
		DataBrowserAction browserAction = new CollectionBrowserAction(fEntriesInput, String.class);
		if (IvyClassHelper.containsCollectionOfType(DataBindingUtil.getDataClass(userDialog), String.class))
		{
			browserAction.setToolTipText("Bind value for the display of entries...");
		}
		else
		{
			browserAction.setToolTipText("No collection of strings was found in the data class!");
			browserAction.setEnabled((false));
		}
		// Prefilled only when a selectItems child exists and carries a value attribute; otherwise
		// the input starts empty.
		Element selectItems = AttributeEditingHelper.getSelectItems(getSourceElement());
		if (selectItems != null && selectItems.hasAttribute("value")) {
			fEntriesInput.setValue((selectItems.getAttribute("value")));
		}
		fEntriesInput.addSmartActions(browserAction);
	}

	private void createUserSelectInput(IUserDialog userDialog) {
		fUserSelectionInput = new InputTextEditor(this, USER_INPUT_ATTRIBUTE_LABEL);
		fUserSelectionInput.initControl();
		fUserSelectionInput.setPromptText("Bind value to store the user selection...");
		
		// The browser is restricted to String data, and it is disabled the same way when the data
		// class has none.
		ObjectBrowserAction browserAction = new ObjectBrowserAction(fUserSelectionInput, String.class);
		IIvyClass<?> dataClass = DataBindingUtil.getDataClass(userDialog);
		if (IvyClassHelper.containsType(dataClass, String.class))
		{
			browserAction.setToolTipText("Bind value to store the user selection...");
		}
		else
		{
			browserAction.setToolTipText("No string data was found in the data class!");
			browserAction.setEnabled((false));
		}
		if (getSourceElement().hasAttribute("value")) {
			fUserSelectionInput.setValue((getSourceElement().getAttribute("value")));
		}
		fUserSelectionInput.addSmartActions(browserAction);
	}

	@Override
	public void unbindAll() {
		// Entries go first, then the menu's value, and the editor closes with SUBMIT as if the
		// user had confirmed.
		unbindEntries();
		unbindUserSelection();
		closeEditor(IAttributeEditor.ReturnCode.SUBMIT);
	}

	private void unbindUserSelection() {
		if (getSourceElement() != null) {
			getSourceElement().removeAttribute("value");
		}
	}

	private void unbindEntries() {
		// Removes the whole selectItems child rather than only its attribute, then passes the menu
		// element to DOMHelper.cleanBlankTextChildren.
		Element selectItems = AttributeEditingHelper.getSelectItems(getSourceElement());
		if (selectItems != null) {
			Node parentNode = selectItems.getParentNode();
			parentNode.removeChild(selectItems);
			DOMHelper.cleanBlankTextChildren(getSourceElement());
		}
	}
	
	@Override
	@SuppressWarnings(UNUSED)
	protected void commit(Map<String, String> valueMap) {
		Element selectOneMenu = getSourceElement();
		
		Element selectItems;
		// Matches the prefixed tag name among all descendants and uses the last match. With none,
		// an element is appended, if entries were given, before any value is compared.
		NodeList selectItemsList = selectOneMenu.getElementsByTagName("f:selectItems");
		if (selectItemsList.getLength() == 0) {
			selectItems = selectOneMenu.getOwnerDocument().createElement("f:selectItems");
			if (StringUtils.isNotEmpty(fEntriesInput.getValue())) {
				selectOneMenu.appendChild(selectItems);
			}
		} else {
			selectItems = (Element) selectItemsList.item(selectItemsList.getLength()-1);
		}
		
		// DOM getAttribute returns an empty string for an absent attribute, so a newly created,
		// detached element reads as "" and an empty entries input counts as unchanged.
		String oldValueOfSelectItems = selectItems.getAttribute("value");
		String oldValueOfSelectOneMenu = selectOneMenu.getAttribute("value");
		
		String entriesValue = fEntriesInput.getValue();
		String userSelectionValue = fUserSelectionInput.getValue();
		// equals is called on the old value, which is never null here; e.g. an old value "#{a}"
		// against a new "#{b}" marks a change.
		boolean changeEntriesValue = !oldValueOfSelectItems.equals(entriesValue);
		boolean changeUserSelectionValue = !oldValueOfSelectOneMenu.equals(userSelectionValue);
		// The selection value is written before the entries, each as a separate command.
		if (changeUserSelectionValue)
		{
			new ChangeAttributeCommand((IDOMElement) selectOneMenu, "value", userSelectionValue).execute();
		}
		if (changeEntriesValue)
		{
			// Clearing the entries input removes the selectItems child entirely instead of writing
			// an empty value.
			if(StringUtils.isEmpty(entriesValue)) {
				unbindEntries();
			} else {
				new ChangeAttributeCommand((IDOMElement) selectItems, "value", entriesValue).execute();
			}
		}
	}

}
