/*
 * Tracks which mandatory components are still unfilled, keeps one IvyErrorObject per unfilled
 * component keyed by its id, and sends that map to the remote side when the session flushes dirty
 * data. The template error comes in as the first creation argument. postInitializeState then sets
 * the initialized flag, builds the map and registers for flushing. From then on setEnabled and
 * setIvyErrorObject rebuild the map and re-register; before it, both do nothing.
 * markNeedsMoreInput separately colours sources through the background style when background
 * feedback is on.
 */
package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.shared.exception.IvyFieldAccessException;
import ch.veltavan.ivy.ulc.client.IMandatoryEnablingSource;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;
import ch.veltavan.util.annotation.UlcPrivateMemberAccess;

import com.solvozo.base.client.IDirtyDataOwner;
import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIMandatoryAndEnabler;
import com.solvozo.base.client.UIProxy;
import com.solvozo.base.client.util.IEnablingSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Ivy specific UIMandatoryManager to update components when other
 * enable/disable components change their "enabled" state. Uses
 * IvyErrorObject to status the current problem in relation to the enabling
 * component.
 */
public class UIYMandatoryManager extends UIMandatoryAndEnabler implements IDirtyDataOwner
{
  /**
   * Template handed to IvyErrorObject.create for each unfilled component.
   */
  private IvyErrorObject fMandatoryErrorObject;
  /**
   * Holds entries only for sources whose isMandatoryEnabling is false, keyed by proxy id; it is
   * rebuilt from scratch each time.
   */
  private Map<Integer, IvyErrorObject> fErrorMap = new HashMap<Integer, IvyErrorObject>();
  private boolean fInitialized = false;
  private boolean fBackgroundFeedback;

  public UIYMandatoryManager()
  {
    setMandatoryStyle(new UIYMandatoryInputBackgroundColorStyle(this));
  }
  
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    // The template error must be the first argument; it is stored before the superclass builds the
    // object.
    if(arguments.length < 1)
    {
      throw new IllegalArgumentException("Parameter arguments.length must be >= 1");
    }
    if(!(arguments[0] instanceof IvyErrorObject))
    {
      throw new IllegalArgumentException("Parameter arguments[0] must be a instane of " + IvyErrorObject.class.getSimpleName()); 
    }
    fMandatoryErrorObject = (IvyErrorObject) arguments[0];
    return super.createBasicObject(arguments);
  }

  @Override
  protected void add(IEnablingSource component)
  {
    super.add(component);
    // markNeedsMoreInput casts every source to IMandatoryEnablingSource without checking, so other
    // types are rejected here.
    if(!(component instanceof IMandatoryEnablingSource))
    {
      throw new IllegalArgumentException("Added component must implement " + IMandatoryEnablingSource.class.getName());
    }
  }
  
  /**
   * A disabled source is cleared with mark(false) unless highlighting also applies to disabled
   * components. For example, an empty disabled field gets mark(false) with that setting off and
   * mark(true) with it on. Sources that are not UIComponents are skipped.
   */
  public void markNeedsMoreInput()
  {
    if (isBackgroundFeedback() && isInitialized())
    {
      Iterator<?> i = getEnablingSources().iterator();
      while (i.hasNext())
      {
        IMandatoryEnablingSource source = (IMandatoryEnablingSource) i.next();
        if (source instanceof UIComponent)
        {
          if (!getShowHighLightColorWhenDisabled())
          {
            if (((UIComponent) source).isEnabled())
            {
              getMandatoryStyle().mark(!source.isMandatoryEnabling(), (UIComponent) source);
            }
            else
            {
              getMandatoryStyle().mark(false, (UIComponent) source);
            }
          }
          else
          {
            getMandatoryStyle().mark(!source.isMandatoryEnabling(), (UIComponent) source);
          }
        }
      }
    }
  }

  private boolean isInitialized()
  {
    return fInitialized;
  }

  /**
   * Reads the superclass's private flag by reflection, trying the field
   * fShowHighLightColorWhenDisabled first and then j. Any failure, including a null or non-Boolean
   * value, becomes IvyFieldAccessException.
   */
  @UlcPrivateMemberAccess
  public boolean getShowHighLightColorWhenDisabled()
  {
    try
    {
      Field declaredField;
      try
      {
        declaredField = UIMandatoryAndEnabler.class.getDeclaredField("fShowHighLightColorWhenDisabled");    
      }
      catch(NoSuchFieldException ex)
      {
        declaredField = UIMandatoryAndEnabler.class.getDeclaredField("j");
      }
      declaredField.setAccessible(true);
      return (Boolean)declaredField.get(this);
    }
    catch(Exception ex)
    {
      throw new IvyFieldAccessException("Could not access the state 'showHighLightColorWhenDisabled' of the super object.", ex);
    }
  }

  @Override
  protected void postInitializeState()
  {
    // Set first so the gated methods act from here on; the super.setEnabled call below bypasses
    // this class's own override.
    fInitialized = true;
    super.postInitializeState();
    updateErrorMap();
    super.setEnabled(true);
    getSession().addDirtyDataOwner(this);
  }

  public void setIvyErrorObject(IvyErrorObject error)
  {
    if (isInitialized())
    {
      fMandatoryErrorObject = error;
      updateErrorMap();
      getSession().addDirtyDataOwner(this);
    }
  }
  
  IvyErrorObject getIvyErrorObject()
  {
    return fMandatoryErrorObject;
  }

  /**
   * Falls back to a fresh, unstored error for a component that is currently unfilled but absent
   * from the map. Returns null for filled components and for components that are not mandatory
   * sources.
   */
  public IvyErrorObject getError(UIComponent uiComponent)
  {
    IvyErrorObject ivyErrorObject = fErrorMap.get(uiComponent.getId());
    if (ivyErrorObject == null && uiComponent instanceof IMandatoryEnablingSource)
    {
      IMandatoryEnablingSource source = (IMandatoryEnablingSource) uiComponent;
      if (!source.isMandatoryEnabling())
      {
        Integer oid = ((UIProxy) source).getId();
        ivyErrorObject = IvyErrorObject.create(oid.intValue(), getIvyErrorObject());
      }
    }
    return ivyErrorObject;
  }

  @Override
  public void setEnabled(boolean state)
  {
    // Before initialization the call is dropped, and the superclass state is left unchanged as
    // well.
    if (isInitialized())
    {
      updateErrorMap();
      super.setEnabled(state);
      getSession().addDirtyDataOwner(this);
    }
  }

  /**
   * Example: sources with ids 5 (filled) and 7 (empty) leave only 7 in the map, mapped to an error
   * built from the template.
   */
  private void updateErrorMap()
  {
    fErrorMap.clear();
    for (Object o : getEnablingSources())
    {
      if (o instanceof IMandatoryEnablingSource)
      {
        IMandatoryEnablingSource source = (IMandatoryEnablingSource) o;
        if (!source.isMandatoryEnabling())
        {
          Integer oid = ((UIProxy) source).getId();
          IvyErrorObject error = IvyErrorObject.create(oid.intValue(), getIvyErrorObject());
          fErrorMap.put(oid, error);
        }
      }
    }
  }

  /**
   * Sends the whole current map to the remote counterpart under the name setErrorMap.
   */
  public void flushDirtyData()
  {
    invokeULC("setErrorMap", new Object[] {fErrorMap});
  }

  public boolean isBackgroundFeedback()
  {
    return fBackgroundFeedback;
  }

  public void setBackgroundFeedback(boolean backgroundFeedback)
  {
    fBackgroundFeedback = backgroundFeedback;
  }
}
