package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIGridBagLayoutPane;
import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

/**
 * Grid bag layout pane acting as an enabling source and container whose
 * enabling and validation state is delegated to {@link UIYContainerHelper}.
 */
public class UIYGridBagLayoutPane extends UIGridBagLayoutPane 
implements IEnablingSource, IYContainer
{

	
////////////////////
// Fields

  private IYContainerContext fRichContainerContext = new UIYTemporaryRichContainerContext();
  

////////////////////
// swing management
  
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    // The superclass gets the whole argument array, context included. The null check runs only
    // after the basic object is built, and a non-null arguments[0] that is not a
    // UIYDefaultRichContainerContext fails the cast with ClassCastException.
    Object basicObject = super.createBasicObject ( arguments );
    
    if ( arguments[0] == null )
      throw new IllegalArgumentException ( "Parameter arguments[0] must not be null" );
    
    setRichContainerContext ( ( UIYDefaultRichContainerContext ) arguments[0] );

  	return basicObject;
  }
  
  
  @Override
  protected void addComponent(UIComponent component, Object constraints, int index) 
  {
    super.addComponent(component, constraints, index);
    
    // The helper runs after the superclass has added the child, so it sees the child already
    // inside the pane.
    UIYContainerHelper.addComponent(this, component, constraints, index);
  }
  
  @Override
  protected void removeComponent(UIComponent component) 
  {
    super.removeComponent(component);
    
    // The helper runs after the superclass has removed the child.
    UIYContainerHelper.removeComponent(this, component);
  }


////////////////////////////////////////
// Public
  @Override
  public void addTarget(IEnablingTarget target) 
  {
    UIYContainerHelper.addTarget(this, target);
  }
  
  @Override
  public boolean isValid() 
  {
    return UIYContainerHelper.isValid(this);
  }


  @Override
  public boolean isEnabling() 
  {
    return UIYContainerHelper.isEnabling(this);

  }


  @Override
  public void removeTarget(IEnablingTarget target) 
  {
    UIYContainerHelper.removeTarget(this, target);
  }


  ////////////////////////////////////////
  // Private methods

    /**
   * <p>Sets this container's {@link IYContainerContext} instance.</p>
   * 
   * <p><strong>Note:</strong> The set container context instance <code>richContainerContext</code>
   * <strong>becomes</strong> the property of this container!</p>
   * 
   * @param richContainerContext the container context of this container
   */
  private void setRichContainerContext (final UIYDefaultRichContainerContext richContainerContext)
  {
    // The helper receives the current context, at first the temporary one from the field
    // initializer, together with the new one. Its result replaces the field.
    this.fRichContainerContext = UIYContainerHelper.transferTemporaryRichContainerContextState ( this.fRichContainerContext, 
        richContainerContext );
  }
  
  
  ////////////////////////////////////////
  // Container context
  
  /**
   * <p>Returns this container's {@link IYContainerContext} instance.</p>
   * 
   * @return this container's <code>IYContainerContext</code> instance
   */
  @Override
  public IYContainerContext getContainerContext ()
  {
    return this.fRichContainerContext;
  }
  
  
  @Override
  public void setEnabled(boolean state)
  {
    // The pane's own state changes first, then the helper passes the state on.
    super.setEnabled ( state );

    // Main delegation
    UIYContainerHelper.setEnabled ( this, state );
  }
}
