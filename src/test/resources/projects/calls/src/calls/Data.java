/*
 * Holds the process data of the calls project as private fields, each with a getter and a setter
 * that store and return it unchanged, with no checks or copying.
 */
package calls;

/** The process data of the call, program, rule and flow processes. */
public class Data extends ch.veltavan.ivy.scripting.objects.CompositeObject
{
  /**
   * Fixed so serialized instances stay readable after recompiling while the fields stay
   * compatible.
   */
  private static final long serialVersionUID = 1L;

  /**
   * All fields start null until set.
   */
  private String name;
  /**
   * Boxed like discount, so it can be null; unboxing an unset value into an int throws
   * NullPointerException.
   */
  private Integer amount;
  private String version;
  private String greeting;
  private Integer discount;
  private String steps;
  private String branch;
  private String caught;
  private String left;
  private String right;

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

  /**
   * Stores null as given; nothing here defaults it to zero.
   */
  public void setAmount(Integer amount)
  {
    this.amount = amount;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public String getGreeting()
  {
    return greeting;
  }

  public void setGreeting(String greeting)
  {
    this.greeting = greeting;
  }

  public Integer getDiscount()
  {
    return discount;
  }

  public void setDiscount(Integer discount)
  {
    this.discount = discount;
  }

  public String getSteps()
  {
    return steps;
  }

  public void setSteps(String steps)
  {
    this.steps = steps;
  }

  public String getBranch()
  {
    return branch;
  }

  public void setBranch(String branch)
  {
    this.branch = branch;
  }

  public String getCaught()
  {
    return caught;
  }

  public void setCaught(String caught)
  {
    this.caught = caught;
  }

  public String getLeft()
  {
    return left;
  }

  public void setLeft(String left)
  {
    this.left = left;
  }

  public String getRight()
  {
    return right;
  }

  public void setRight(String right)
  {
    this.right = right;
  }
}
