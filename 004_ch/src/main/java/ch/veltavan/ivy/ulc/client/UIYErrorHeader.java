package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidator;
import ch.veltavan.ivy.ulc.client.validation.ObjectUtils;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.ivy.ulc.shared.validation.IvyTableErrorObject;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIContainer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Collapsible pane listing the validator's errors, one per line. It collapses when no message is
 * shown.
 */
public class UIYErrorHeader extends UIYCollapsiblePane implements PropertyChangeListener {

	private IValidator fValidator;
	private int fVisibleMessages;
	private boolean fShowMandatoryErrors;

	@Override
	protected void postInitializeState() {
		super.postInitializeState();
		updateView();
	}
	
	/**
	 * Only an IYContainer supplies a validator. Without one, updateView does nothing.
	 */
	public void setObservedContainer(UIContainer observedContainer) {
		if (observedContainer instanceof IYContainer) {
			fValidator = ((IYContainer) observedContainer).getContainerContext().getValidator();
			fValidator.addPropertyChangeListener(this);
		}
		updateView();
	}
	
	public void updateView() {
		if (fValidator == null) {
			return;
		}
		
		StringBuilder message = new StringBuilder();
		List<IvyErrorObject> errors = fValidator.getErrors();
		// Trimming comes last so the limit counts errors that are already filtered and sorted.
		errors = filter(errors);
		errors = sort(errors);
		errors = trimToVisible(errors);
		
		if (errors.size() > 0) {
			for (IvyErrorObject error : errors) {
				if (message.length() > 0){
					message.append("\n");
				}
				message.append(error.getMessage());
				if (error instanceof IvyTableErrorObject) {
					IvyTableErrorObject tableError = (IvyTableErrorObject)error;
					message.append(" Table Cell [");
					// Row and column are shown 1-based: row 0, column 2 reads "Table Cell [1, 3]".
					message.append(tableError.getRow() + 1);
					message.append(", ");
					message.append(tableError.getColumn() + 1);
					message.append("]");
				}
				UIComponent component = error.getUIComponent(getSession());
				String label = findLabelFor(component);
				if (label != null){
					message.append(" (");
					message.append(label);
					message.append(")");
				}
			}
		}
		setTextToTextArea(message.toString());

		boolean shouldBeCollapsed = message.length() <= 0;
		// The pane is toggled only when the wanted state differs from the current one.
		if (shouldBeCollapsed != getBasicCollapsiblePane().isCollapsed()) {
			getBasicCollapsiblePane().setCollapsed(shouldBeCollapsed);	
		}
	}

	private List<IvyErrorObject> sort(List<IvyErrorObject> errors) {
		List<IvyErrorObject> copy = new ArrayList<>(errors);
		// Boolean.compare puts false before true, so mandatory errors go to the end.
		// Collections.sort is stable, so the rest keep the validator's order.
		Collections.sort(copy, new Comparator<IvyErrorObject>() {
			@Override
			public int compare(IvyErrorObject o1, IvyErrorObject o2) {
				// Sort the mandatory errors backwards
				boolean mandatory1 = "IVY_ERROR_CODE.mandatory".equals(o1.getCode());
				boolean mandatory2 = "IVY_ERROR_CODE.mandatory".equals(o2.getCode());
				return Boolean.compare(mandatory1, mandatory2);
			}
		});
		return copy;
	}

	private List<IvyErrorObject> filter(List<IvyErrorObject> errors) {
		List<IvyErrorObject> copy = new ArrayList<>(errors);
		if (!isShowMandatoryErrors()){
			for (Iterator<IvyErrorObject> iterator = copy.iterator(); iterator.hasNext();) {
				IvyErrorObject next = iterator.next();
				if ("IVY_ERROR_CODE.mandatory".equals(next.getCode())) {
					iterator.remove();
				}
			}
		}
		return copy;
	}

	/**
	 * @param errors the complete list of errors
	 * @return trims the passed in list to {@link #getVisibleMessages()}
	 */
	private List<IvyErrorObject> trimToVisible(List<IvyErrorObject> errors) {
		// The limit applies only when positive and not above the size. With 3 and 5 errors, the
		// first 3 are shown; with 3 and 2 errors, or with 0 or -1, all are shown.
		if (getVisibleMessages() > 0 && getVisibleMessages() <= errors.size()){
			List<IvyErrorObject> copy = new ArrayList<>(getVisibleMessages());
			for (int i = 0; i < getVisibleMessages(); i++) {
				copy.add(errors.get(i));
			}
			return copy;
		}
		return errors;
	}

	/**
	 * The label is a sibling JLabel whose labelFor is this component; null if there is none.
	 */
	private String findLabelFor(UIComponent component) {
		Component basicComponent = component.getBasicComponent();
		Container parent = basicComponent.getParent();
		if (parent != null) {
			for (Component child : parent.getComponents()) {
				if (child instanceof JLabel) {
					JLabel label = (JLabel)child;
					if (ObjectUtils.checkEqual(label.getLabelFor(), basicComponent)) {
						return label.getText();
					}
				}
			}
		}
		return null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		updateView();
	}

	private void setTextToTextArea(String text) {
		Container contentPane = getBasicCollapsiblePane().getContentPane();

		Component[] components = contentPane.getComponents();
		// Expects the content pane's first child to be a panel whose first child is the text area;
		// any other layout leaves the text unchanged.
		if (components != null && components[0] instanceof JComponent) {
			JComponent panel = (JComponent) components[0];
			Component[] panelComponents = panel.getComponents();
			if (panelComponents != null && panelComponents[0] instanceof JTextArea){
				((JTextArea)panelComponents[0]).setText(text);
				((JTextArea)panelComponents[0]).scrollRectToVisible(new Rectangle());
			}
		}
	}

	@Override
	public boolean isEnabling() {
		/*
		 * The ErrorHeader is the only enabling container where we want to enable
		 * all children containers, even if the container itself is disabled.
		 * Hence we overwright this method to always return true so that its
		 * children will not override the isEnabling. This way the behavior of
		 * an ErrorHeader is more like the behavior of a normal UIComponent.
		 */
		return true;
	}

	/**
	 * @return the number of messages shown
	 */
	public int getVisibleMessages() {
		return fVisibleMessages;
	}

	/**
	 * Number of messages to be shown (-1 to show all)
	 * @param visibleMessages
	 */
	public void setVisibleMessages(int visibleMessages) {
		this.fVisibleMessages = visibleMessages;
		updateView();
	}

	/**
	 * @return if all arbitrary errors are always shown or if Mandatory kinds of errors are hidden.
	 */
	public boolean isShowMandatoryErrors(){
		return fShowMandatoryErrors;
	}

	/**
	 * Set whether all types of errors must be shown, or whether Mandatory kind of errors must be hidden.
	 * @param showMandatoryErrors
	 */
	public void setShowMandatoryErrors(boolean showMandatoryErrors) {
		this.fShowMandatoryErrors = showMandatoryErrors;
		updateView();
	}
	
	@Override
	public void setEnabled(boolean state) {
		super.setEnabled(state);
		UIYContainerHelper.setEnabled(this, state);
	}

}
