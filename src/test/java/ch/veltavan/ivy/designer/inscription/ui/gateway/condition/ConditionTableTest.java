/*
 * Fills a condition table with two rows, clears the selection and fires a selection event. It then
 * expects the second item of the action tool bar, the down button, to be disabled. Skipped without
 * an X display.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway.condition;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.veltavan.ivy.designer.inscription.ui.gateway.condition.ConditionTable.PidRow;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

/**
 * The move buttons follow the selected condition. Needs an X display, e.g. Xvfb: DISPLAY set.
 */
class ConditionTableTest
{
  @Test
  void moveDownDisabledWithoutSelection()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    try
    {
      var table = new ConditionTable(shell, SWT.NONE);
      table.setItems(new ArrayList<>(List.of(
              new PidRow(PID.of("p1"), "yes", "0>1"),
              new PidRow(PID.of("p2"), "no", "true"))));
      table.getTable().deselectAll();
      // deselectAll does not send an event by itself, so the selection listeners are notified by
      // hand.
      table.getTable().notifyListeners(SWT.Selection, new Event());

      // The action tool bar is taken to be the table's last child widget.
      ToolBar actionBar = (ToolBar) table.getChildren()[table.getChildren().length - 1];
      assertFalse(actionBar.getItem(1).getEnabled(), "down");
    }
    finally
    {
      shell.dispose();
    }
  }
}
