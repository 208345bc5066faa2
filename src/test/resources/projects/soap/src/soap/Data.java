package soap;

/** The process data of the web service process and of its caller. */
public class Data extends ch.veltavan.ivy.scripting.objects.CompositeObject
{
  private static final long serialVersionUID = 1L;

  private String name;
  private String greeting;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getGreeting()
  {
    return greeting;
  }

  public void setGreeting(String greeting)
  {
    this.greeting = greeting;
  }
}
