/*
 * Client-side view of one language supported by a content management system, backed by persisted
 * SupportedLanguageData. Each public method delegates to a private static implementation that
 * takes the instance explicitly, and those methods carry the permission check "NOTHING". The
 * locale is read from the stored locale code, deletion runs in a transaction through the class
 * persistency service, and authorisation is taken from the owning system.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.impl.ISupportedLanguage;
import ch.veltavan.ivy.cm.internal.data.SupportedLanguageData;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.util.Pair;

import java.util.Locale;

/**
 * Implementation of the {@link ISupportedLanguage} interface.
 */
public class SupportedLanguage extends PersistentClientObject<SupportedLanguageData> 
                               implements ISupportedLanguage, IAuthorisable
{
	/**
	 * Lazily built text of toString(), filled on the first call and not refreshed afterwards.
	 */
	private String fStringRep = null;
  /**
   * The owning system, set at construction; it also supplies the security context and descriptor.
   */
  private IContentManagementSystem fCms = null;

  /**
   * Constructor.
   * 
   * @param pService the persitency service to use
   * @param dataHandle the data handle of the element this object represents
   * @param cms the content management system that supports this language
   */
  SupportedLanguage(IPersistencyService pService, IPersistentObjectHandle<SupportedLanguageData> dataHandle,
      IContentManagementSystem cms)
  {
    super(pService, SupportedLanguageData.class, dataHandle);
    fCms = cms;
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.cm.impl.ISupportedLanguage#getLanguage()
   */
  @Override
  @PermissionCheck("NOTHING")
  public Locale getLanguage() throws PersistencyException
  {
    return getLanguageImpl(this);
  }

  private static final Locale getLanguageImpl(final SupportedLanguage self)
  {
    // The stored locale code is turned into a Locale by the same conversion that content object
    // values use.
    return ContentObjectValue.getLocale(((SupportedLanguageData) self.getData()).getLocaleCode());
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.cm.impl.ISupportedLanguage#getContentManagementSystem()
   */
  @Override
  @PermissionCheck("NOTHING")
  public IContentManagementSystem getContentManagementSystem()
  {
    return getContentManagementSystemImpl(this);
  }

  private static final IContentManagementSystem getContentManagementSystemImpl(final SupportedLanguage self)
  {
    return self.fCms;
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.cm.impl.ISupportedLanguage#delete()
   */
  @Override
  @PermissionCheck("NOTHING")
  public void delete() throws PersistencyException
  {
    deleteImpl(this);
  }

  private static final void deleteImpl(final SupportedLanguage self)
  {
    // The delete runs inside the transaction handed to the callback and returns no result.
    self.executeWithoutResult(transaction -> 
        self.getClassPersistencyService().delete(transaction, (SupportedLanguageData) self.getData()));
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  @PermissionCheck("NOTHING")
  public String toString()
  {
  	return toStringImpl(this);
  }
  
  private static final String toStringImpl(final SupportedLanguage self)
  {
    // Built only once, so later changes to the stored locale or the system do not change the
    // returned text.
    if (self.fStringRep == null)
    {
      try
      {
        self.fStringRep = self.getLanguage().toString() + " (supported by " + self.getContentManagementSystem() + ")";
      }
      catch (PersistencyException ex)
      {
        // toString cannot declare the checked PersistencyException, so it is rethrown unchecked.
        throw new RuntimeException(ex);
      }
    }
    return self.fStringRep;
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.security.restricted.fw.IAuthorisable#getSecurityContextAndDescriptor(ch.veltavan.ivy.persistence.IPersistentTransaction)
   */
  @Override
  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(IPersistentTransaction transaction) throws PersistencyException
  {
    // The language has no security settings of its own; the owning system is cast to IAuthorisable
    // and its context and descriptor are used for the given transaction.
    return ( (IAuthorisable) getContentManagementSystem()).getSecurityContextAndDescriptor(transaction);
  }

}
