package ch.veltavan.ivy.designer.webeditor.editors.ge.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** A reload command for a node whose JSF node is the document itself. */
class ReloadWebEditorCommandTest
{
  @Test
  void documentNodeIsReloaded()
  {
    Document document = DOMHelper.createDocument();

    ReloadWebEditorCommand command = new ReloadWebEditorCommand(new XHTMLNode("1", document), null);

    assertTrue(command.canExecute());
  }
}
