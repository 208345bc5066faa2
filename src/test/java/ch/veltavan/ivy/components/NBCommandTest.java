/*
 * Checks that undoing a composite command undoes its subcommands in reverse order. The anonymous
 * NBCommand adds two Step subcommands while it executes, and each Step writes its name into one
 * shared list when undone, so the order of that list is the undo order.
 */
package ch.veltavan.ivy.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NBCommandTest
{
  @Test
  void undoRevertsTheLaterSubcommandFirst()
  {
    List<String> undone = new ArrayList<>();
    NBCommand composite = new NBCommand(new ZFacade(), "create and modify")
    {
      @Override
      public void execute()
      {
        addCommand(new Step("create", undone));
        addCommand(new Step("modify", undone));
      }
    };
    composite.execute();

    // Create was added first, so a last-in-first-out undo records modify and then create.
    composite.undo();

    assertEquals(List.of("modify", "create"), undone);
  }

  /**
   * A subcommand with an empty execute whose only effect is to report its own undo into the list
   * shared with the test.
   */
  private static final class Step extends SpecsCommand
  {
    private final String name;
    private final List<String> undone;

    private Step(String name, List<String> undone)
    {
      this.name = name;
      this.undone = undone;
    }

    @Override
    public void execute()
    {
    }

    @Override
    public boolean isUndoable()
    {
      return true;
    }

    @Override
    public void undo()
    {
      undone.add(name);
    }
  }
}
