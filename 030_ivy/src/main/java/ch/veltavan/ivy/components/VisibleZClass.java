package ch.veltavan.ivy.components;

/**
 * A Zug object class that plays a graphical role in the Zug process modeling.
 */

public abstract class VisibleZClass extends ZClassWithFields
{
  private String infoClassName;
  
  VisibleZClass()
  {
  }

  @Override
  public String getInfoClassName()
  {
    return infoClassName;
  }

  @Override
  public void setInfoClassName(String infoClassName)
  {
    this.infoClassName = infoClassName;
  }
  
  /**
   * Fields of visible classes carry visual attributes.
   */
  @Override
  ZField newField()
  {
    return new VisibleZField(this);
  }
  
  /**
   * True for every visible class, including subclasses, unless overridden.
   */
  @Override
  boolean requiresPermanent()
  {
    return true;
  }
}
