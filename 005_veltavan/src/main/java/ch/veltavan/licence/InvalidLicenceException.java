package ch.veltavan.licence;

/**
 * Thrown if a licence fails its verification: the signature does not match the product's public
 * key, the licence has expired or it is not of the edition that is asked for.
 */
public class InvalidLicenceException extends LicenceException
{
  private static final long serialVersionUID = 1L;

  public InvalidLicenceException(String message)
  {
    super(message);
  }

  public InvalidLicenceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
