/*
 * Placeholder validator that always reports itself invalid and non-enabling and returns no errors.
 * observe and addTarget only record components and targets in lazily created lists. No listeners
 * are attached to the observed components, and the class itself fires no property changes. Each
 * added target is immediately told setEnabled(false).
 */
package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.shared.exception.IvyFieldAccessException;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.util.IEnablingTarget;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A validator that is never valid; it only collects observed components
 * and targets.
 */
public class UIYTemporaryValidator implements IValidator
{

  /**
   * Both lists are created on first access by their getters, which return the live lists;
   * duplicates are allowed.
   */
  private List<IEnablingTarget> fEnablingTargets;
  private List<UIComponent> fEnablingSources;
  
  private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);
  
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
    // isEnabling is always false here, so every target starts disabled.
    target.setEnabled(this.isEnabling());
  }

  public void removeValidationTarget(UIYValidator target)
  {
    this.removeTarget(target);
  }
  
  public List<UIComponent> getEnablingSources()
  {
    if(this.fEnablingSources == null)
    {
      this.fEnablingSources = new ArrayList<UIComponent>();
    }
    return this.fEnablingSources;
  }
  
  public List<IEnablingTarget> getEnablingTargets()
  {
    if(this.fEnablingTargets == null)
    {
      this.fEnablingTargets = new ArrayList<IEnablingTarget>();
    }
    return this.fEnablingTargets;
  }

  @Override
  public boolean isValid()
  {
    return false;
  }

  @Override
  public boolean isEnabling()
  {
    return false;
  }

  @Override
  public void observe(UIComponent enabler)
  {
    // The component is only recorded; no listener is registered, so its later changes never reach
    // this validator.
    getEnablingSources().add(enabler);
  }

  @Override
  public void removeTarget(IEnablingTarget target)
  {
    if(target == null)
    {
      throw new IllegalArgumentException("Parameter target must not be null");
    }
    List<IEnablingTarget> enablingTargets = this.getEnablingTargets();
    // Removes the first matching entry; an unknown target is ignored.
    enablingTargets.remove(target);
  }

  @Override
  public List<IvyErrorObject> getErrors()
  {
    // A new empty list on each call, so callers may modify it freely.
    return new ArrayList<IvyErrorObject>(0);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    fPropertyChangeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    fPropertyChangeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    fPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
  }

  @Override
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    fPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
  }

  public PropertyChangeSupport getPropertyChangeSupportInternal()
  {
    return fPropertyChangeSupport;
  }

  @Override
  public void setPropertyChangeSupportInternal(PropertyChangeSupport propertyChangeSupportInternal)
  {
    // Listeners registered on the previous support are not carried over to the replacement.
    fPropertyChangeSupport = propertyChangeSupportInternal;
    
    // alter the source field to be this too
    try
    {
      // Rewrites the private source field of java.beans.PropertyChangeSupport so events fired
      // through the replacement name this validator as their source. Any reflection failure
      // becomes IvyFieldAccessException.
      Field field = PropertyChangeSupport.class.getDeclaredField("source");
      field.setAccessible(true);
      field.set(fPropertyChangeSupport, this);
    }
    catch(Exception ex)
    {
      throw new IvyFieldAccessException("Could not alter the source field of the PropertyChangeSupport.", ex);
    }
  }
}
