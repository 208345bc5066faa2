/*
 * Builds an element history from a PID, with an empty list and a null last argument, and expects
 * the tree node to be labelled with the PID text.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.bpm.engine.internal.history.ElementHistory;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProcessElementHistoryTreeNodeTest
{
  @Test
  void nameOfElementWithoutProcessModelVersionIsItsPid()
  {
    ElementHistory history = new ElementHistory(PID.of("15AB-f3"), List.of(), null);

    assertEquals("15AB-f3", new ProcessElementHistoryTreeNode(history).getName());
  }
}
