package ch.veltavan.security;

/**
 * A password as a user entered it. Its text is handed out only on explicit request and never
 * shows in {@link #toString()}.
 */
public final class Password
{
  private final String clearTextPassword;

  /**
   * @param clearTextPassword the password as entered; null is taken as an empty password
   */
  public Password(String clearTextPassword)
  {
    this.clearTextPassword = clearTextPassword == null ? "" : clearTextPassword;
  }

  /**
   * @return the password as entered, never null
   */
  public String getClearTextPassword()
  {
    return clearTextPassword;
  }

  @Override
  public String toString()
  {
    return "********";
  }
}
