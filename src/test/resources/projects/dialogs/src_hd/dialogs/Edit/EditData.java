/*
 * Holds the Edit dialog's data: a single note string, stored and returned unchanged.
 */
package dialogs.Edit;

/** The data of the dialog Edit. */
public class EditData extends ch.veltavan.ivy.scripting.objects.CompositeObject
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
