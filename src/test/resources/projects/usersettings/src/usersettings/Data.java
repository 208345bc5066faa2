package usersettings;

/** The process data of the user settings process. */
public class Data extends ch.veltavan.ivy.scripting.objects.CompositeObject
{
  private static final long serialVersionUID = 1L;

  private String text;

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }
}
