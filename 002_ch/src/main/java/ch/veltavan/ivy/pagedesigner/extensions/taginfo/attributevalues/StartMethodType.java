/*
 * Defines a method-binding attribute value type whose validation accepts any string, identified by
 * its runtime type name constant.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.attributevalues;

import org.eclipse.jst.jsf.taglibprocessing.attributevalues.MethodBindingType;

public class StartMethodType extends MethodBindingType
{

  public final static String ATTRIBUTE_VALUE_RUNTIME_TYPE = "ch.veltavan.ivy.pagedesigner.extensions.attributevalues.StartMethodType";
  
  public boolean isValidValue(String match)
  {
    // every value is accepted
    return true;
  }

}
