package ch.veltavan.ivy.workflow.note;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * A grouping of notes that are linked to an object.<br>
 * Get a valid instance by invoking either {@link ICase#notes()} or {@link ITask#notes()}.
 */
@PublicAPI
public interface Notes
{

  /**
   * Access all available notes
   * 
   * @return an iterable of notes
   */
  @PublicAPI
  List<Note> all();

  /**
   * Provides a note builder to add a new note to a case or task.
   * 
   * @return the builder to configure and create a new note
   */
  @PublicAPI
  NoteBuilder add();

  /**
   * Remove a given note from the list of notes of this case/task
   * 
   * @param note the note that shall be deleted. Must not be <code>null</code>.
   */
  @PublicAPI
  void remove(Note note);
}
