package bizdata;

/** A business object that the bizdata processes store in the business data repository. */
public class Dossier
{
  private String name;
  private String note;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getNote()
  {
    return note;
  }

  public void setNote(String note)
  {
    this.note = note;
  }
}
