/*
 * Interface for the rich dialog component manager; Guice binds it to RichDialogComponentManager
 * unless another binding is given.
 */
package ch.veltavan.ivy.richdialog.component;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.richdialog.component.internal.RichDialogComponentManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(RichDialogComponentManager.class)
public interface IRichDialogComponentManager extends IManager 
{

}
