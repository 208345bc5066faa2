/*
 * Answers the security layer's questions by delegating to ApplicationConfigurationManager: mapping
 * locales to language ids and back, finding an application's security context or data provider,
 * and the system application's id.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.ILanguage;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityManagerDelegator;

import java.util.Locale;

public class SecurityManagerDelegator implements ISecurityManagerDelegator
{
	private final ApplicationConfigurationManager manager;

	public SecurityManagerDelegator(ApplicationConfigurationManager _manager)
	{
		manager = _manager;
	}

	public Long getLanguageIdentifier(Locale locale) throws PersistencyException
	{
		if (locale != null)
		{
			ILanguage language = manager.findLanguage(locale);
			if (language == null)
			{
				// An unknown locale gets a language created for it, so any non-null locale yields
				// an id.
				language = manager.createLanguage(locale);
			}

			return language.getId();
		}
		return null;
	}

	public Locale getLanguageLocale(Long languageId) throws PersistencyException
	{
		if (languageId != null)
		{
			ILanguage language = manager.findLanguage(languageId.longValue());
			if (language != null)
			{
				return language.getLocale();
			}
		}
		return null;
	}

	public ISecurityContext findSecurityContext(IPersistentTransaction ptTx, ISecurityDescriptor desc) throws PersistencyException
	{
		// Linear scan that returns the security context of the first application whose descriptor
		// equals desc. The casts throw ClassCastException for any other IApplication
		// implementation.
		for (IApplication app : manager.getApplications(ptTx))
		{
			if (((Application)app).getSecurityDescriptor(ptTx).equals(desc))
			{
				return ((Application)app).getSecurityContext(ptTx);
			}
		}
		return null;
	}

	public ISecurityContextDataProvider findSecurityContextDataProvider(IPersistentTransaction ptTx, long applId) throws PersistencyException
	{
		IApplication app = manager.findApplication(ptTx, applId);
		if (app == null)
		{
			// Unlike the other lookups, a missing application raises an exception instead of
			// returning null.
			throw new PersistencyException(new StringBuilder("No security context data provider found with id ").append(applId).toString());
		}
		return (ISecurityContextDataProvider)app;
	}

	@Override
	public long getSystemApplicationId() throws PersistencyException
	{
    IApplication system = manager.getSystemApplication();
    // Returns -1 when there is no system application.
    return (system == null) ? -1 : system.getId();
	}
}
