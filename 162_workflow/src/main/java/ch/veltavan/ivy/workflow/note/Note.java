package ch.veltavan.ivy.workflow.note;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IUser;

import java.util.Date;

/**
 * A note holds some text ({@link #content()}) and related metadata like who
 * created the line and when.
 * 
 * Notes are typically attached to a {@link ICase}, or to a {@link ITask}.
 */
@PublicAPI
public interface Note
{

  /**
   * @return identifier of this note
   */
  @PublicAPI
  long id();

  /**
   * @return the user text of this notes body
   */
  @PublicAPI
  String content();

  /**
   * @return the user that did add this note
   */
  @PublicAPI
  IUser author();

  /**
   * @return the name of the user that added this note
   */
  @PublicAPI
  String authorName();

  /**
   * @return the date when this note where added
   */
  @PublicAPI
  Date createdAt();
}
