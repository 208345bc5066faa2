/*
 * Adds the schema repository and element factory to a base process.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.BaseProcess;

public interface SchemaProcessInternal extends BaseProcess {

  SchemaRepo repo();
  
  ElementFactoryS elementFactory();  
  
}
