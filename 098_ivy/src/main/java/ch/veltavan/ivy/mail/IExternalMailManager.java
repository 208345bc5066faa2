/*
 * Declares a manager type with no methods of its own, which Guice binds by default to
 * ExternalMailManager.
 */
package ch.veltavan.ivy.mail;

import ch.veltavan.ivy.mail.impl.ExternalMailManager;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(ExternalMailManager.class)
public interface IExternalMailManager extends IManager {

}
