package ch.veltavan.ivy.richdialog.widgets.style;

import ch.veltavan.util.NestedProperties;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;

/**
 * This interface declares objects which are able to to present 
 * the style properties which are carried by style properties strings.
 */
public interface IStyleProperties
{
  
  /**
   * Returns property of given name. 
   *  
   * @param name Name of the property.
   * @return Value of the property if it is found otherwise null 
   */
  String getProperty(String name);
  
  /**
   * Returns Font property of given name. 
   *  
   * @param name Name of the property.
   * @return Value of the property if it is found otherwise null 
   */
  Font getFontProperty(String name);
  
  /**
   * Returns Color property of given name. 
   *  
   * @param name Name of the property.
   * @return Value of the property if it is found otherwise null 
   */
  Color getColorProperty(String name);
  
  /**
   * Returns Dimension property of given name. 
   *  
   * @param name Name of the property.
   * @return Value of the property if it is found otherwise null 
   */
  Dimension getDimensionProperty(String name);
  
  /**
   * Returns nested property of given name. If there is no nested property 
   * then after splitting the name on . it's intepreted as a propery of the main level. 
   *  
   * @param name Name of the property.
   * @return Value of the property if it is found otherwise null 
   */
  NestedProperties getNestedProperty(String name);
  
  /**
   * Returns boolean property of given name. 
   *  
   * @param name Name of the property.
   * @return Value of the property if it is found otherwise null. It may return null if the property 
   * is not set or not any boolean (true or false) value.
   */
  Boolean getBooleanProperty(String name);
  
  /**
   * Returns integer property of given name. 
   *  
   * @param name Name of the property.
   * @return Value of the property if it is found otherwise null. It may return null if the property 
   * is not set or not any integer (any long or integer value).
   */
  Integer getIntegerProperty(String name);
  
   /**
   * Returns float property of given name. 
   *  
   * @param name Name of the property.
   * @return Value of the property if it is found otherwise null. It may return null if the property 
   * is not set or not any float (any long or float value).
   */
  Float getFloatProperty(String name);
  
  /**
   * Returns double property of given name. 
   *  
   * @param name Name of the property.
   * @return Value of the property if it is found otherwise null. It may return null if the property 
   * is not set or not any double (any double, float, long or integer value).
   */
  Double getDoubleProperty(String name);
}
