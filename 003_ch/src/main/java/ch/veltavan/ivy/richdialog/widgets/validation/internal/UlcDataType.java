/*
 * Maps each validation kind to its ULC data type class; the project manager walks values() to look
 * up configuration classes by class name, and getValueFor maps a class name back to a constant.
 */
package ch.veltavan.ivy.richdialog.widgets.validation.internal;

import ch.veltavan.ivy.ulc.server.ULCDateDataType2;
import ch.veltavan.ivy.ulc.server.ULCDateTimeDataType2;
import ch.veltavan.ivy.ulc.server.ULCNumberDataType2;
import ch.veltavan.ivy.ulc.server.ULCPercentDataType2;
import ch.veltavan.ivy.ulc.server.ULCRegularExpressionDataType2;
import ch.veltavan.ivy.ulc.server.ULCTimeDataType2;

enum UlcDataType 
{
  /**
   * Declaration order is the search order, so an earlier type wins when two classes define the
   * same configuration name.
   */
  DATE(ULCDateDataType2.class),
  TIME(ULCTimeDataType2.class),
  DATETIME(ULCDateTimeDataType2.class),
  NUMBER(ULCNumberDataType2.class),
  PERCENT(ULCPercentDataType2.class),
  REGEXP(ULCRegularExpressionDataType2.class);
  
  private Class<?> fUlcClass;
  
  private UlcDataType(Class<?> ulcClass)
  {
    fUlcClass = ulcClass;
  }
  
  /**
   * Returns null when no class name matches exactly.
   */
  final static UlcDataType getValueFor(String ulcDataTypeClassName)
  {
    for (UlcDataType dataType : UlcDataType.values())
    {
      if (dataType.fUlcClass.getName().equals(ulcDataTypeClassName))
      {
        return dataType;
      }
    }
    return null;
  }
  
  protected Class<?> getUlcDataTypeClass()
  {
    return fUlcClass;
  }
  
  
}
