package ch.veltavan.ivy.workflow.note;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IUser;

/**
 * A note builder is used to create and store a new note to an {@link ICase} or {@link ITask}.
 */
@PublicAPI
public interface NoteBuilder
{
  /**
   * Sets the text that will be stored as the note content.
   * 
   * @param content the user text
   * @return this builder
   */
  @PublicAPI
  NoteBuilder content(String content);

  /**
   * Add a user reference that should be stored as the note author.<br>
   * By default the current session user will be used.
   * 
   * @return this builder
   */
  @PublicAPI
  NoteBuilder author(IUser user);

  /**
   * Creates a new a note with configured attributes.
   * 
   * @return a new note instance
   */
  @PublicAPI
  Note execute();
}
