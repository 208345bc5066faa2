package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IUser;

import java.util.Date;

/**
 * A note is mostly used as message field available in the upper left corner of the management.
 * 
 * @see ch.veltavan.ivy.scripting.objects.Cases#addCaseNote(long, String)
 * @deprecated use {@link Notes#add()}
 */
@PublicAPI
@Deprecated(since = "12.0.0", forRemoval = true)
public interface INote
{
  /**
   * @return the user which written this note
   * @see IWorkflowSession#getSessionUser()
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  IUser getWritter();

  /**
   * @return the name of the user which written this note
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  public String getWritterName();

  /**
   * @return the time when this case note was written
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  Date getCreationTimestamp();

  /**
   * @return the message of this case note
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  String getMessage();

  /**
   * @return returns the unique id of this note.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  long getId();
}
