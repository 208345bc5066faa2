package ch.veltavan.licence;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * The parameters of a licence, e.g. <code>licence.number</code>, <code>licence.valid.until</code> or
 * <code>server.users.limit</code>. Whether they can be trusted is decided by the {@link SignedLicence}
 * that holds them and its verification through {@link SystemLicence#verify(SignedLicence)}.
 */
public final class Licence
{
  static final String PARAM_TYPE = "licence.type";
  static final String PARAM_VALID_UNTIL = "licence.valid.until";
  private static final String TYPE_ENTERPRISE = "Enterprise";

  static final Licence NONE = new Licence(new Properties());

  private final Properties parameters;

  Licence(Properties parameters)
  {
    this.parameters = new Properties();
    this.parameters.putAll(parameters);
  }

  /**
   * @return a copy of all parameters of this licence
   */
  public Properties getParameters()
  {
    Properties copy = new Properties();
    copy.putAll(parameters);
    return copy;
  }

  /**
   * @param name name of the parameter
   * @return value of the parameter or <code>null</code> if the licence does not define it
   */
  public String getParameter(String name)
  {
    return parameters.getProperty(name);
  }

  /**
   * @return <code>true</code> if this is a licence of the enterprise edition (cluster)
   */
  public boolean isEnterprise()
  {
    return TYPE_ENTERPRISE.equalsIgnoreCase(StringUtils.trim(getParameter(PARAM_TYPE)));
  }

  /**
   * @return last day on which the licence is valid (ISO format <code>yyyy-MM-dd</code>) or
   *         <code>null</code> if the licence does not expire
   * @throws InvalidLicenceException if the date can not be read
   */
  LocalDate getValidUntil() throws InvalidLicenceException
  {
    String validUntil = getParameter(PARAM_VALID_UNTIL);
    if (StringUtils.isBlank(validUntil))
    {
      return null;
    }
    try
    {
      return LocalDate.parse(validUntil.trim());
    }
    catch (DateTimeParseException ex)
    {
      throw new InvalidLicenceException("Licence parameter '" + PARAM_VALID_UNTIL + "' has no valid date: " + validUntil, ex);
    }
  }
}
