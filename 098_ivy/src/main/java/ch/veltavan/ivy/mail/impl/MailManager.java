/*
 * Mail manager contract; Guice binds it to MailManagerImpl unless configured otherwise.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(MailManagerImpl.class)
public interface MailManager extends IManager
{

}
