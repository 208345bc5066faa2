package ch.veltavan.ivy.security;

/**
 * Represent an administrator in the {@link IInternalSecuritySystem internal security system}.
 */
public class Administrator
{
  /**
   * Null until the administrator is stored; getKey() returns this null to mean "not yet
   * persisted".
   */
  private Object   fKey;
  private String   fName;
  private String   fFullName;
  private String   fEMailAddress;
  private String   fNewPassword;
  /**
   * Only setEMailAddress and setFullName set this flag. The constructors and changePassword leave
   * it unchanged, and nothing resets it to false.
   */
  private boolean  fChanged = false;
  
  /**
   * Constructs a new Administrator.
   * 
   * @param _name the name of this administrator. Must not be null.
   * @param _fullName the full name of this administrator. Can be null.
   * @param _eMailAddress the e-mail address of this administrator. Can be null.
   * @param _newPassword the password of this administrator. Can be null.
   */
  public Administrator(String _name, String _fullName, String _eMailAddress, String _newPassword)
  {
    // Checked only when assertions are enabled. Otherwise a null name is accepted silently, and
    // getName() will return null.
    assert _name != null : "Parameter _name must not be null";
    // This constructor always builds an administrator that is not yet stored, so it has no key.
    fKey = null;
    fNewPassword = _newPassword;
    fName = _name;

    fFullName = _fullName;
    fEMailAddress = _eMailAddress;
  }

  /**
   * Constructs a new Administrator.
   * 
   * @param _key the key to identify this administrator in the persistency.
   * @param _name the name of this administrator. Must not be null.
   * @param _fullName the full name of this administrator. Can be null.
   * @param _eMailAddress the e-mail address of this administrator. Can be null.
   * @param _newPassword the password of this administrator. Can be null.
   */
  public Administrator(Object _key, String _name, String _fullName, String _eMailAddress, String _newPassword)
  {
    assert _name != null : "Parameter _name must not be null";
    fKey = _key;
    fNewPassword = _newPassword;
    fName = _name;
    fFullName = _fullName;
    fEMailAddress = _eMailAddress;
  }

  /**
   * Returns the e-mail address of this administrator.
   * 
   * @return the e-mail address of this administrator.
   */
  public String getEMailAddress()
  {
    return fEMailAddress;
  }

  /**
   * Sets the e-mail address of this administrator.
   * 
   * @param _eMailAddress the e-mail address of this administrator.
   */
  public void setEMailAddress(String _eMailAddress)
  {
    fEMailAddress = _eMailAddress;
    fChanged = true;
  }

  /**
   * Returns the full name of this administrator.
   * 
   * @return the full name of this administrator.
   */
  public String getFullName()
  {
    return fFullName;
  }

  /**
   * Sets the full name of this administrator.
   * 
   * @param _fullName the full name of this administrator.
   */
  public void setFullName(String _fullName)
  {
    fFullName = _fullName;
    fChanged = true;
  }

  /**
   * Returns the name.
   * 
   * @return the name.
   */
  public String getName()
  {
    return fName;
  }

  /**
   * Sets the new password of this administrator. A null value represents <b>not</b> to change the password.
   * 
   * @param _newPassword the new password of this administrator. A null value represents <b>not</b> to change the password.
   */
  public void changePassword(String _newPassword)
  {
    // This does not set fChanged, so after a password-only change hasChanged() is still false.
    // Callers must check getNewPassword() for null on their own.
    fNewPassword = _newPassword;
  }

  /**
   * Returns the new password of this administrator. A null value represents <b>not</b> to change the password.
   * 
   * @return the new password of this administrator. A null value represents that the password was not changed or is not available.
   */
  public String getNewPassword()
  {
    return fNewPassword;
  }

  /**
   * Returns the key to identify this administrator in the persistency, or null if not stored to the persistency.
   * 
   * @return the key to identify this administrator in the persistency, or null if not stored to the persistency.
   */
  public Object getKey()
  {
    return fKey;
  }

  /**
   * Returns whether this administrator changed his daten (excluding the identifier)
   * 
   * @return whether this administrator changed his daten (excluding the identifier)
   */
  public boolean hasChanged()
  {
    // True only after the e-mail address or full name was set. It stays true even when the same
    // value is set again.
    return fChanged;
  }

}
