/*
 * Holds the process data of the dbmail project as private fields with getters and setters that
 * store and return values unchanged; the read-prefixed fields sit beside name and amount as
 * separate slots.
 */
package dbmail;

/** The process data of the database and mail processes. */
public class Data extends ch.veltavan.ivy.scripting.objects.CompositeObject
{
  /**
   * Fixed so serialized instances stay readable after recompiling.
   */
  private static final long serialVersionUID = 1L;

  private String name;
  /**
   * Boxed, so an unset amount is null and unboxing it to int throws.
   */
  private Integer amount;
  private String readName;
  private Integer readAmount;
  private String recipient;
  private String text;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Integer getAmount()
  {
    return amount;
  }

  public void setAmount(Integer amount)
  {
    this.amount = amount;
  }

  public String getReadName()
  {
    return readName;
  }

  public void setReadName(String readName)
  {
    this.readName = readName;
  }

  public Integer getReadAmount()
  {
    return readAmount;
  }

  public void setReadAmount(Integer readAmount)
  {
    this.readAmount = readAmount;
  }

  public String getRecipient()
  {
    return recipient;
  }

  public void setRecipient(String recipient)
  {
    this.recipient = recipient;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }
}
