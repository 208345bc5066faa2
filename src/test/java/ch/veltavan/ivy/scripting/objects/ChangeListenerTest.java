/*
 * Records the events that a Recordset and a Tree fire while they are edited, and compares their
 * order, types and indices with the expected ones. Edits made on clones are mixed in, and the
 * expected lists show that none of them reaches a listener of the original. Unqualified List here
 * is this package's script List, built by the list helper, so java.util.List is written out in
 * full wherever it is meant.
 */
package ch.veltavan.ivy.scripting.objects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.scripting.objects.util.TreeChangedEvent;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** The change events that the rich dialog widgets showing a recordset or a tree are kept up to date with. */
class ChangeListenerTest
{
  @Test
  void recordsetTellsItsListenersWhichRowsAndCellsChanged()
  {
    Recordset recordset = new Recordset(new String[] {"name", "age"});
    java.util.List<String> events = new ArrayList<>();
    // Each event is flattened to "TYPE first..last" so the whole sequence can be compared as
    // strings.
    recordset.addRecordsetChangeListener(e -> events.add(e.getType() + " " + e.getFirstRow() + ".." + e.getLastRow()));
    recordset.add(list("a", 1));
    // Two rows added in one call give a single event covering rows 1..2.
    recordset.addAll(list(list("b", 2), list("c", 3)));
    recordset.insertAt(1, list("d", 4));
    recordset.putField(2, "age", 5);
    // The cleared clone fires nothing: no REMOVED event appears between CHANGED_CELL and the
    // removeAt below.
    recordset.clone().clear();
    recordset.removeAt(0);
    // Row count traced: 1 after add, 3 after addAll, 4 after insertAt, 3 after removeAt, so clear
    // reports rows 0..2.
    recordset.clear();
    assertEquals(java.util.List.of("INSERTED 0..0", "INSERTED 1..2", "INSERTED 1..1", "CHANGED_CELL 2..2",
            "REMOVED 0..0", "REMOVED 0..2"), events);
  }

  @Test
  void treeTellsTheListenersOfItsRootAboutChangesBelow()
  {
    Tree root = new Tree("root");
    Tree child = root.createChild("child");
    java.util.List<TreeChangedEvent> events = new ArrayList<>();
    // The listener sits on the root, yet the expected events come from child, so changes lower in
    // the tree reach it.
    root.addTreeChangeListener(events::add);
    // Creating two children at once gives one INSERTED event with indices {0, 1} that carries the
    // new nodes.
    Tree[] grandChildren = child.createChildren(list("x", "y")).toArray(new Tree[0]);
    child.getChildAt(1).setValue("z");
    child.removeChildAt(0);
    // The child created under the clone of root is not heard, which is why the expected total is
    // 3.
    root.clone().createChild("not heard");
    assertEquals(3, events.size());
    assertEquals(TreeChangedEvent.Type.INSERTED, events.get(0).getType());
    assertSame(child, events.get(0).getTree());
    assertArrayEquals(new int[] {0, 1}, events.get(0).getChildrenIndices());
    assertSame(grandChildren[1], events.get(0).getChildren()[1]);
    assertEquals(TreeChangedEvent.Type.VALUE_CHANGED, events.get(1).getType());
    assertEquals(TreeChangedEvent.Type.REMOVED, events.get(2).getType());
    assertSame(grandChildren[0], events.get(2).getChildren()[0]);
  }

  @Test
  void removingTheSecondOfTwoEqualSiblingsRemovesThatOne()
  {
    Tree root = new Tree("root");
    Tree first = root.createChild("same");
    // Both siblings hold the equal value "same", so removing second must find it by identity, not
    // by equality.
    Tree second = root.createChild("same");
    java.util.List<TreeChangedEvent> events = new ArrayList<>();
    root.addTreeChangeListener(events::add);
    root.remove(second);
    assertEquals(1, root.getChildCount());
    assertSame(first, root.getChildAt(0));
    // The reported index is 1, the position of second, not 0, the first equal sibling.
    assertArrayEquals(new int[] {1}, events.get(0).getChildrenIndices());
  }

  /**
   * Builds a script List of Object from the given values.
   */
  private static List<Object> list(Object... values)
  {
    return List.create(Object.class, values);
  }
}
