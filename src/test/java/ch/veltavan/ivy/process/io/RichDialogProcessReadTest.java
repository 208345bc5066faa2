/*
 * Reads a rich dialog logic process from a JSON resource on the test classpath with JsonProc.read.
 * It then checks the rich dialog start, the event start, the single exit and one data-to-panel
 * mapping of the start. Finally it writes the process back with JsonProc.write and looks for the
 * event start type and that mapping in the text.
 */
package ch.veltavan.ivy.process.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogExit;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogStart;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

/** The logic process of a rich dialog is read into the rich dialog elements that the rich executors take, and written back. */
class RichDialogProcessReadTest
{
  @Test
  void richDialogElementsAreReadAndWritten() throws Exception
  {
    // The name is fully qualified because java.lang is imported implicitly, so a plain Process
    // would mean java.lang.Process.
    ch.veltavan.ivy.process.model.Process process;
    // Try-with-resources closes the resource stream once reading ends, and the process stays
    // usable after the block.
    try (InputStream json = getClass().getResourceAsStream("/projects/richdialog/src_rd/richdialog/Hello/HelloProcess.p.json"))
    {
      process = JsonProc.read("HelloProcess", json);
    }
    RichDialogStart start = process.search().type(RichDialogStart.class).findOne();
    assertEquals("19A0B0C0D0E0F902", start.getGuid());
    assertEquals("start", start.getSignature().getName());
    assertEquals("in.note", start.getDataToPanelMappings().findMapping("panel.noteField.text").getRightSide());
    assertEquals("19A0B0C0D0E0F903", process.search().type(RichDialogEventStart.class).findOne().getGuid());
    assertEquals(1, process.search().type(RichDialogExit.class).find().size());
    // These checks match the writer's exact text, with a space on both sides of the colon, so any
    // change in output formatting breaks them.
    assertTrue(JsonProc.write(process).contains("\"type\" : \"RichDialogEventStart\""));
    assertTrue(JsonProc.write(process).contains("\"panel.noteField.text\" : \"in.note\""));
  }
}
