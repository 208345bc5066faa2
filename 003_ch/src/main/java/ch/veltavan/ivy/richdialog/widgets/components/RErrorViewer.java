package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.ulc.server.validation.IValidator;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.server.Registry;
import com.solvozo.base.server.ULCSession;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.lang.ObjectUtils;

/**
 * RErrorViewer is a text component, that will display the error messages of an observed container.
 */
public class RErrorViewer extends RTextArea implements PropertyChangeListener
{
  /**
   * Its validator has this viewer registered as a property change listener while it is observed.
   */
  private IRichContainer fObservedContainer;

  /**
   * Create the component.
   */
  public RErrorViewer()
  {
    super();
    // Read-only, because the text is rebuilt from the validator on every change.
    setEditable(false);
  }

  /**
   * Observe all components added to this container.
   * 
   * @param observedContainer
   */
  public void setObservedContainer(IRichContainer observedContainer)
  {
    // The old validator is detached first, so its later changes no longer rewrite this text.
    // Passing null only detaches.
    if (fObservedContainer != null)
    {
      fObservedContainer.getRichContainerAPI().getContainerContext().getValidator().removePropertyChangeListener(this);
    }
    this.fObservedContainer = observedContainer;
    if (fObservedContainer != null)
    {
      fObservedContainer.getRichContainerAPI().getContainerContext().getValidator().addPropertyChangeListener(this);
    }
    // Refresh at once, so the text matches the new container (empty for null) without waiting for
    // an event.
    updateMessages();
  }

  /**
   * 
   * @return the container this pane gets its error messages from
   */
  public IRichContainer getObservedContainer()
  {
    return fObservedContainer;
  }

  /*
   * Read all messages from container (children) and add them to the list.
   */
  private void updateMessages()
  {
    if (fObservedContainer == null)
    {
      setText("");
      return;
    }
    final StringBuilder message = new StringBuilder();
    IValidator validator = fObservedContainer.getRichContainerAPI().getContainerContext().getValidator();
    // One error per line, with no trailing newline. Two errors "A" (field labelled "Name") and "B"
    // (no label) give "A (Name)\nB".
    for (IvyErrorObject error : validator.getErrors())
    {
      if (message.length() > 0)
      {
        message.append("\n"); //$NON-NLS-1$
      }
      message.append(error.getMessage());
      ULCComponent component = getULCComponent(error, this.getSession());
      String label = findLabelFor(component);
      if (label != null)
      {
        message.append(" (").append(label).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
    }
    setText(message.toString());
  }

  /**
   * Resolves the error's oid through the session registry. The cast requires that the registered
   * object is a ULCComponent. Throws IllegalArgumentException when the session is null.
   */
  static ULCComponent getULCComponent(IvyErrorObject error, final ULCSession session)
  {
    if (session == null)
    {
      throw new IllegalArgumentException("Parameter session must not be null"); //$NON-NLS-1$
    }
    Registry registry = session.getRegistry();
    ULCComponent component = (ULCComponent)registry.find(error.getOid());
    return component;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Only these two validator properties trigger a rebuild; all other property changes are
    // ignored.
    if ("errorMap".equals(evt.getPropertyName()) || "mandatoryErrorMap".equals(evt.getPropertyName())) //$NON-NLS-1$ //$NON-NLS-2$
    {
      updateMessages();
    }
  }

  /*
   * Looks among the siblings of the component for a label that is registered
   * as label for it and returns the label's text.
   */
  private String findLabelFor(ULCComponent component)
  {
    // Only direct siblings under the same parent are searched. The first matching label wins, and
    // null means no label is registered for the component.
    if (component == null || component.getParent() == null)
    {
      return null;
    }
    for (ULCComponent child : component.getParent().getComponents())
    {
      if (child instanceof ULCLabel)
      {
        ULCLabel label = (ULCLabel)child;
        if (ObjectUtils.equals(label.getLabelFor(), component))
        {
          return label.getText();
        }
      }
    }
    return null;
  }
}
