/*
 * Checks StandardSymbols lookups: a plain TaskEnd maps to the BPMN end symbol, while both the name
 * EndRequestIcon and the TaskEndPage element map to the Ivy request end symbol.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;

import org.junit.jupiter.api.Test;

class StandardSymbolsTest
{
  @Test
  void plainEndAndPageEnd()
  {
    assertEquals(StandardSymbols.Bpmn.End.END, StandardSymbols.forElement(TaskEnd.class));
    assertEquals(StandardSymbols.Ivy.End.REQUEST_END, StandardSymbols.forName("EndRequestIcon"));
    assertEquals(StandardSymbols.Ivy.End.REQUEST_END, StandardSymbols.forElement(TaskEndPage.class));
  }
}
