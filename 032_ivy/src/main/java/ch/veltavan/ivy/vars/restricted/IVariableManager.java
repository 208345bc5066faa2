/*
 * Manager contract; Guice binds it to VariableManager unless configured otherwise.
 */
package ch.veltavan.ivy.vars.restricted;

import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(VariableManager.class)
public interface IVariableManager extends IManager {

}
