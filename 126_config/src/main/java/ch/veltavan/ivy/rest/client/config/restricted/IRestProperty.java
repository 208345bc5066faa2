/*
 * One named client property whose value may be flagged as a password.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

public interface IRestProperty
{

  public String getName();

  public String getValue();
  
  public void setValue(String value);

  public boolean isPassword();

  String getRaw();

}
