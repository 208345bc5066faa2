package hello;

/** The process data of the hello processes. */
public class Data extends ch.veltavan.ivy.scripting.objects.CompositeObject
{
  private static final long serialVersionUID = 1L;

  private String note;

  public String getNote()
  {
    return note;
  }

  public void setNote(String note)
  {
    this.note = note;
  }
}
