package ch.veltavan.ivy.process.model.service;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;

/**
 * This works on the ZClass and ZField types rather than on the process model element types.
 */
public interface LegacyNodeCreatorService
{

  /**
   * Creates a field.
   * The nodes needs to be connected to a registered connector classifier before you store the process.
   * 
   * @param clazz is needed for an embedded process call
   */
  ZField createField(ZClass clazz);

  /**
   * Creates a 'CallEmbedded' node.
   * 
   * @param clazz of the embedded call
   */
  ZField createEmbedded(ZClass clazz);


}
