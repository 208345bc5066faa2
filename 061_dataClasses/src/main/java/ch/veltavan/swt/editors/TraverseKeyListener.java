package ch.veltavan.swt.editors;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

import ch.veltavan.swt.editors.TraverseKeyListener.TableCellNavigator.Direction;

/**
 * Turns the traverse keys pressed in a cell editor into moves of a table's cell navigator: Tab to
 * the next cell, Shift+Tab to the previous one, the up and down arrows (where the control does not
 * use them itself) to the cell above or below. A handled key does not move the focus out of the
 * editor.
 */
public class TraverseKeyListener implements TraverseListener
{
  /**
   * Moves the editing to a neighbouring cell of a table.
   */
  public interface TableCellNavigator
  {
    enum Direction
    {
      NEXT,
      PREVIOUS,
      UP,
      DOWN
    }

    void moveToCell(Direction direction);
  }

  public static final Set<Direction> ALL = Collections.unmodifiableSet(EnumSet.allOf(Direction.class));

  public static final Set<Direction> ALL_BUT_NOT_NEXT = Collections.unmodifiableSet(
          EnumSet.complementOf(EnumSet.of(Direction.NEXT)));

  public static final Set<Direction> ALL_BUT_NOT_PREVIOUS = Collections.unmodifiableSet(
          EnumSet.complementOf(EnumSet.of(Direction.PREVIOUS)));

  public static final Set<Direction> NEXT_AND_PREVIOUS = Collections.unmodifiableSet(
          EnumSet.of(Direction.NEXT, Direction.PREVIOUS));

  private final TableCellNavigator navigator;
  private final Set<Direction> directions;

  public TraverseKeyListener(TableCellNavigator navigator, Set<Direction> directions)
  {
    this.navigator = navigator;
    this.directions = directions;
  }

  /**
   * Handles all directions on the control.
   */
  public static void install(Control control, TableCellNavigator navigator)
  {
    installFor(control, navigator, ALL);
  }

  /**
   * Handles Tab and Shift+Tab only.
   */
  public static void installForNextAndPreviousOnly(Control control, TableCellNavigator navigator)
  {
    installFor(control, navigator, NEXT_AND_PREVIOUS);
  }

  /**
   * Handles the given directions only; the other keys keep their normal function.
   */
  public static void installFor(Control control, TableCellNavigator navigator, Set<Direction> directions)
  {
    control.addTraverseListener(new TraverseKeyListener(navigator, directions));
  }

  @Override
  public void keyTraversed(TraverseEvent event)
  {
    Direction direction = toDirection(event);
    if (direction == null || !directions.contains(direction))
    {
      return;
    }
    event.doit = false;
    event.detail = SWT.TRAVERSE_NONE;
    navigator.moveToCell(direction);
  }

  private static Direction toDirection(TraverseEvent event)
  {
    switch (event.detail)
    {
      case SWT.TRAVERSE_TAB_NEXT:
        return Direction.NEXT;
      case SWT.TRAVERSE_TAB_PREVIOUS:
        return Direction.PREVIOUS;
      case SWT.TRAVERSE_ARROW_NEXT:
        return event.keyCode == SWT.ARROW_DOWN ? Direction.DOWN : null;
      case SWT.TRAVERSE_ARROW_PREVIOUS:
        return event.keyCode == SWT.ARROW_UP ? Direction.UP : null;
      default:
        return null;
    }
  }
}
