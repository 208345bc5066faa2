package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * Adds convenient methods for add, get, and remove notes to an entity. Entities can be classes, tasks, or cases.
 * 
 * @deprecated use {@link Noteable}
 */
@PublicAPI
@Deprecated(since = "12.0.0", forRemoval = true)
public interface INoteable
{

  /**
   * creates a note
   * @deprecated use {@link Noteable#notes()} {@code .add()}
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  INote createNote(IWorkflowSession workflowSession, String message);

  /**
   * Retrieves all notes.
   * @deprecated use {@link Noteable#notes()} {@code .all()}
   * @return A list with all notes having the same class as that, this object belongs to.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  List<INote> getNotes();

  /**
   * Checks if there is at least one note existing of this class.
   * @deprecated use {@link Noteable#notes()} {@code .all()} and check whether it is empty
   * @return True, if there is at least one note existing.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  boolean hasNotes();

  /**
   * Deletes the given note.
   * @deprecated use {@link Noteable#notes()} {@code .remove(note)}
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  public void deleteNote(INote note);

}
