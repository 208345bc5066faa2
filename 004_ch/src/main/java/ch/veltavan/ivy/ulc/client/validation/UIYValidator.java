/*
 * Aggregates the validity of observed components: text fields, text areas, tables, containers and
 * button groups are registered as sources, and the validator is valid only when every source is.
 * Registration attaches change listeners and hands this validator to the source, which can then
 * call its setEnabled. setEnabled recomputes validity, pushes it to this validator's own targets
 * and fires ENABLEMENT or MODEL_CHANGE. Each register or unregister sets a flag that forces the
 * next setEnabled to publish even if validity did not change. getErrors walks the container's
 * Swing tree and asks the manager for each enabled component's errors.
 */
package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.shared.exception.IvyDocumentException;
import ch.veltavan.ivy.shared.exception.IvyFieldAccessException;
import ch.veltavan.ivy.ulc.client.IMandatoryEnablingSource;
import ch.veltavan.ivy.ulc.client.IValidationEnablingSource;
import ch.veltavan.ivy.ulc.client.IYContainer;
import ch.veltavan.ivy.ulc.client.UIYButtonGroup;
import ch.veltavan.ivy.ulc.client.UIYTable;
import ch.veltavan.ivy.ulc.client.UIYTextArea;
import ch.veltavan.ivy.ulc.client.UIYTextField;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.util.annotation.UlcPrivateMemberAccess;

import com.solvozo.base.client.UIButtonGroup;
import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIContainer;
import com.solvozo.base.client.UITextComponent;
import com.solvozo.base.client.UIToggleButton;
import com.solvozo.base.client.util.IEnablingTarget;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.BadLocationException;

/**
 * Validator which is listening on components and checks their validty
 */
public class UIYValidator implements IValidator, IEnablingTarget
{
  /**
   * Downstream targets; enableListeners passes the new validity to each of them when it is
   * published.
   */
  private List<IEnablingTarget> fEnablingTargets;
  /**
   * Each source appears once, because every add goes through a membership check.
   */
  private List<IValidatableInternal> fEnablingSources;
  /**
   * Validity as last published; it starts from the empty-source result, which is true.
   */
  private boolean fLastState;
  private IValidatorManager fRichDialogValidator;
  /**
   * Root of the Swing tree walked by getErrors; its session resolves UI components.
   */
  private UIContainer fContainer;
  /**
   * Relays MODEL_CHANGE events from an observed container's validator through this validator's own
   * support, unchanged and with their original source.
   */
  private PropertyChangeListener fPropertyChangeDelegator;
  private PropertyChangeSupport fPropertyChangeSupport;
  /**
   * Set by every register and unregister so the next setEnabled publishes even when validity is
   * unchanged.
   */
  private boolean fHasChanged = false;
  /**
   * Both listeners are single lazily created instances shared by all text components or tables, so
   * unregistering removes exactly the instance that was added.
   */
  private DocumentListener fDocumentListener;
  private TableModelListener fTableModelListener;
  
  public UIYValidator(UIContainer container, IValidatorManager richDialogValidator)
  {
    this.fContainer = container;
    this.fRichDialogValidator = richDialogValidator;
    // With no sources yet, isValidInternal returns true, so a new validator starts valid.
    this.fLastState = this.isValidInternal();
    this.fPropertyChangeSupport = new PropertyChangeSupport(this);
    // The support was just created, so no listener can receive this event.
    this.firePropertyChanged(this, IValidator.Properties.ENABLEMENT, null, null);
    
    this.fPropertyChangeDelegator = new PropertyChangeListener() {
      
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        firePropertyChanged(evt);
      }
    };
  }

  public void addValidationTarget(UIYValidator target)
  {
    this.addTarget(target);
  }

  public void addTarget(IEnablingTarget target)
  {
    if(target == null)
    {
      throw new IllegalArgumentException("Parameter target must not be null");
    }
    List<IEnablingTarget> enablingTargets = this.getEnablingTargets();
    enablingTargets.add(target);
    // The new target immediately gets this validator's current validity.
    target.setEnabled(this.isEnabling());
  }
  
  public void removeValidationTarget(UIYValidator target)
  {
    this.removeTarget(target);
  }
  
  /**
   * Pushes the given state to every target without comparing it to this validator's own validity.
   */
  public void enableListeners(boolean enablementState)
  {
    for(IEnablingTarget target : this.getEnablingTargets())
    {
      target.setEnabled(enablementState);
    }
  }
  
  private List<IEnablingTarget> getEnablingTargets()
  {
    if(this.fEnablingTargets == null)
    {
      this.fEnablingTargets = new ArrayList<IEnablingTarget>();
    }
    return this.fEnablingTargets;
  }
  
  private List<IValidatableInternal> getEnablingSources()
  {
    if(this.fEnablingSources == null)
    {
      this.fEnablingSources = new ArrayList<IValidatableInternal>();
    }
    return this.fEnablingSources;
  }
  
  public boolean isValid()
  {
    return this.isValidInternal();
  }

  /**
   * Stops at the first invalid source; an empty source list counts as valid.
   */
  private boolean isValidInternal()
  {
    for(IValidatableInternal source : this.getEnablingSources())
    {
      if(!source.isValid())
      {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public final boolean isEnabling()
  {
    return this.isValid();
  }

  /**
   * Toggle buttons are not registered themselves; their UIYButtonGroup is registered instead.
   * Buttons in other group types, and all other components, are ignored.
   */
  public void observe(final UIComponent enabler)
  {
    if (enabler instanceof IMandatoryEnablingSource || enabler instanceof IYContainer)
    {
      this.registerEnablingSource((IValidatableInternal)enabler);
    } 
    else if (enabler instanceof UIToggleButton)
    {
      UIButtonGroup group = getButtonGroup((UIToggleButton) enabler);
      if (group instanceof UIYButtonGroup)
      {
        registerEnablingSource((UIYButtonGroup) group);
      }
    }
  }
  
  public void unobserve(UIComponent enabler)
  {
    if(enabler instanceof IMandatoryEnablingSource || enabler instanceof IYContainer)
    {
      this.unregisterEnablingSource((IValidatableInternal)enabler);
    }
    else if(enabler instanceof com.solvozo.base.client.UIToggleButton)
    {
      UIButtonGroup group = getButtonGroup((com.solvozo.base.client.UIToggleButton)enabler);
      if(group instanceof UIYButtonGroup)
      {
        unregisterEnablingSource((UIYButtonGroup)group);
      }
    }    
  }
  
  /**
   * Order matters: containers and the specific text and table types are matched before the generic
   * IValidationEnablingSource branch, so they also get their extra listeners. Containers relay
   * their validator's MODEL_CHANGE events, text components report every document edit, and tables
   * report every model change.
   */
  private void registerEnablingSource(IValidatableInternal enabler)
  {
    if(enabler instanceof IYContainer)
    {
      ((IYContainer)enabler).getContainerContext().getValidator().addPropertyChangeListener(Properties.MODEL_CHANGE.toString(), fPropertyChangeDelegator);
      this.registerListenersForComponents((IYContainer) enabler);
    }
    else if ( enabler instanceof UIYTextField)
    {
      UIYTextField text = (UIYTextField)enabler;
      registerDocumentListener(text);
      registerListeners((UIYTextField)enabler);
    }
    else if(enabler instanceof UIYTextArea)
    {
      UIYTextArea text = (UIYTextArea)enabler;
      registerDocumentListener(text);
      registerListeners((UIYTextArea)enabler);
    }
    else if(enabler instanceof UIYTable)
    {
    	registerValueChangeListener((UIYTable)enabler);
      registerListeners((UIYTable)enabler);
    }    
    else if ( enabler instanceof IValidationEnablingSource)
    {
      registerListeners((IValidationEnablingSource) enabler);
    }
    else
    {
      assert false;
    }
    
    // Forces the next setEnabled to publish; STRUCTURE_CHANGED carries the registered source as
    // its new value.
    fHasChanged = true;
    this.firePropertyChanged(this, IValidator.Properties.STRUCTURE_CHANGED, null, enabler);
  }

  private void registerValueChangeListener(UIYTable table)
	{
	  table.addTableModelListener(getTableModelListener());
	}

  private void unregisterValueChangeListener(UIYTable table)
  {
    table.removeTableModelListener(this.fTableModelListener);
  }
  
	public TableModelListener getTableModelListener()
	{
    if(fTableModelListener == null) {
      fTableModelListener = new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
					// Fires MODEL_CHANGE with the model event's source and the constant 1 as the
					// new value. Because the old value is null, PropertyChangeSupport never
					// suppresses it.
					firePropertyChanged(e.getSource(), IValidator.Properties.MODEL_CHANGE, null, Integer.valueOf(1));
				}
      };
    }
    return fTableModelListener;
	}

	private void registerListeners(IValidationEnablingSource enabler)
  {
    // The membership check means that registering the same source again neither re-adds it nor
    // calls addValidationTarget a second time.
    if(!this.getEnablingSources().contains(enabler))
    {
      this.getEnablingSources().add(enabler);
      enabler.addValidationTarget(this);
    }
  }
  private void unregisterListeners(IValidationEnablingSource enabler)
  {
    // Only a registered source is removed and told to drop this validator.
    if(this.getEnablingSources().contains(enabler))
    {
      this.getEnablingSources().remove(enabler);
      enabler.removeValidationTarget(this);
    }
  }
  
  private void unregisterEnablingSource(IValidatableInternal enabler)
  {
    if (enabler instanceof IYContainer)
    {
      ((IYContainer)enabler).getContainerContext().getValidator().removePropertyChangeListener(Properties.MODEL_CHANGE.toString(), fPropertyChangeDelegator);
      this.unregisterListenersForComponents((IYContainer) enabler);
    }
    else if ( enabler instanceof UIYTextField)
    {
      UIYTextField text = (UIYTextField)enabler;
      unregisterDocumentListener(text);
      unregisterListeners((UIYTextField)enabler);
    }
    else if(enabler instanceof UIYTextArea)
    {
      UIYTextArea text = (UIYTextArea)enabler;
      unregisterDocumentListener(text);
      unregisterListeners((UIYTextArea)enabler);
    }    
    else if(enabler instanceof UIYTable)
    {
      unregisterValueChangeListener((UIYTable)enabler);
      unregisterListeners((UIYTable)enabler);
    }
    else if ( enabler instanceof IValidationEnablingSource)
    {
      this.unregisterListeners((IValidationEnablingSource) enabler);
    }
    else
    {
      assert false;
    }
    
    this.fHasChanged = true;
    this.firePropertyChanged(this, IValidator.Properties.STRUCTURE_CHANGED, null, enabler);
  }

  private void unregisterListenersForComponents(IYContainer container)
  {
    if(this.getEnablingSources().contains(container))
    {
      this.getEnablingSources().remove(container);
      container.removeTarget(this);
    }
  }

  private void registerListenersForComponents(IYContainer container)
  {
    if(!this.getEnablingSources().contains(container))
    {
      this.getEnablingSources().add(container);
      container.addTarget(this);
    }
  }
  
  private void registerDocumentListener(UITextComponent text)
  {
    // Listens on the Swing document of the text component, so every insert, removal or attribute
    // change is reported.
    text.getBasicTextComponent().getDocument().addDocumentListener(this.getDocumentListener());
  }
  
  private void unregisterDocumentListener(UITextComponent text)
  {
    text.getBasicTextComponent().getDocument().removeDocumentListener(this.fDocumentListener);
  }
  
  public DocumentListener getDocumentListener()
  {
    if(fDocumentListener == null)
    {
      fDocumentListener = new DocumentListener()
      {
        public void changedUpdate(DocumentEvent e)
        {
          changed(e);
        }

        public void insertUpdate(DocumentEvent e)
        {
          changed(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
          changed(e);
        }

        private void changed(DocumentEvent e)
        {
          try
          {
            // Each event carries the document as its source and the document's full current text,
            // read from offset 0 to its length, as the new value. BadLocationException is rethrown
            // as IvyDocumentException.
            firePropertyChanged(e.getDocument(), Properties.MODEL_CHANGE, null, e.getDocument().getText(0, e.getDocument().getLength()));
          }
          catch(BadLocationException ex)
          {
            throw new IvyDocumentException("Cannot getText() from documentEvent " + e, ex);
          }
        }
      };
    }
    return this.fDocumentListener;
  }
  
  /**
   * Removes the first matching entry and ignores an unknown target; null is rejected, as in
   * addTarget.
   */
  public void removeTarget(IEnablingTarget target)
  {
    if(target == null)
    {
      throw new IllegalArgumentException("Parameter target must not be null");
    }
    List<IEnablingTarget> enablingTargets = this.getEnablingTargets();
    enablingTargets.remove(target);
  }

  /**
   * The argument decides nothing; validity is recomputed from the sources. If it equals the last
   * published value and nothing was registered or unregistered, only MODEL_CHANGE carrying the
   * argument fires. Otherwise the flag is cleared, targets get the new validity and ENABLEMENT
   * fires with the old and new values. Example: the last value was true and a field becomes
   * invalid, so targets get false and ENABLEMENT goes from true to false.
   */
  @Override
  public void setEnabled(boolean state)
  {
    boolean b = isEnabling();
    if(this.fLastState == b && !fHasChanged)
    {
      firePropertyChanged(this, IValidator.Properties.MODEL_CHANGE, null, state);
      return;
    }
    else
    {
      fHasChanged = false;
      boolean oldState = this.fLastState;
      this.fLastState = b;
      this.enableListeners(b);
      // After a structure change with unchanged validity, old and new are equal non-null Booleans,
      // so PropertyChangeSupport does not deliver this event, although the targets have already
      // been updated.
      this.firePropertyChanged(this, IValidator.Properties.ENABLEMENT, oldState, b);
    }
  }  
  
  @Override
  public List<IvyErrorObject> getErrors()
  {
    // Errors are gathered depth first from the container's Swing root; equal errors reported by
    // several components appear once.
    ArrayList<IvyErrorObject> errors = new ArrayList<IvyErrorObject>();
    this.addChildComponentErrors(errors, fContainer.getBasicComponent());

    return errors;
  }

  private void firePropertyChanged(Object source, Properties property, Object oldValue, Object newValue)
  {
    this.firePropertyChanged(new PropertyChangeEvent(source, property.toString(), oldValue, newValue));
  }
  
  private void firePropertyChanged(PropertyChangeEvent event)
  {
    this.fPropertyChangeSupport.firePropertyChange(event);
  }
  private void addChildComponentErrors(List<IvyErrorObject> errors, Component component)
  {
    // A Swing component without a matching UI component contributes nothing itself, but its
    // children are still visited.
    UIComponent uiComponent = ValidationUtils.lookUpUIComponentFor(component, this.fContainer.getSession());
    if (uiComponent != null)
    {
      List<IvyErrorObject> compErrors = fRichDialogValidator.getErrors(uiComponent);
      // A disabled component contributes no errors, yet its children are still visited and may add
      // their own.
      if (compErrors != null && uiComponent.isEnabled())
      {
        for (IvyErrorObject e : compErrors)
        {
          if(!errors.contains(e))
            errors.add(e);
        }
      }
    }
    if (component instanceof JComponent)
    {
      JComponent jComponent = (JComponent) component;
      for (Component comp : jComponent.getComponents())
      {
        this.addChildComponentErrors(errors, comp);
      }
    }
  }

  /**
   * Reads the private field s of UIToggleButton by reflection and casts it to UIButtonGroup. A
   * null value yields null, which observe then ignores. Any reflection or cast failure becomes
   * IvyFieldAccessException.
   */
  @UlcPrivateMemberAccess
  private static UIButtonGroup getButtonGroup(com.solvozo.base.client.UIToggleButton button)
  {
    String fieldName = "s";
    try
    {
      Field buttonGroupField = com.solvozo.base.client.UIToggleButton.class.getDeclaredField(fieldName);
      buttonGroupField.setAccessible(true);
      Object group = buttonGroupField.get(button);
      return (UIButtonGroup)group;
    }
    catch(Exception ex)
    {
      throw new IvyFieldAccessException("Could not access the private field '"
              + fieldName + "'of the superclass.", ex);
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    this.fPropertyChangeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    this.fPropertyChangeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    this.fPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
  }

  @Override
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    this.fPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
  }

  @Override
  public void setPropertyChangeSupportInternal(PropertyChangeSupport propertyChangeSupportInternal)
  {
    // Listeners registered on the previous support are not moved to the replacement.
    this.fPropertyChangeSupport = propertyChangeSupportInternal;
    
    // alter the source field to be this too
    try
    {
      // Makes events fired through the replacement name this validator as their source; reflection
      // failures become IvyFieldAccessException.
      Field field = PropertyChangeSupport.class.getDeclaredField("source");
      field.setAccessible(true);
      field.set(this.fPropertyChangeSupport, this);
    }
    catch(Exception ex)
    {
      throw new IvyFieldAccessException("Could not alter the source field of the PropertyChangeSupport.", ex);
    }
  }
}
