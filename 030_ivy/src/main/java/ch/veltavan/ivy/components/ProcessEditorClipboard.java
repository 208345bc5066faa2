/*
 * Holds one in-memory clipboard diagram named Clipboard, shared through a single instance. Each
 * copy first clears the diagram by removing every shape and then copies, so the clipboard holds
 * only the latest selection.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;

import java.util.Collection;
import java.util.List;

public class ProcessEditorClipboard
{
  public static final ProcessEditorClipboard SINGLETON = new ProcessEditorClipboard();
  
  private Diagram clipboardDiagram;

  private ProcessEditorClipboard()
  {
    MemoryProcessFactory.MemoryProcessEnvironment defaultEnvironment = MemoryProcessFactory.MemoryProcessEnvironment.create()
            .name("Clipboard").toEnvironment();
    clipboardDiagram = MemoryProcessFactory.createInMemory(defaultEnvironment).getDiagram();
  }
  
  public boolean isEmpty()
  {
    return clipboardDiagram.getShapes().isEmpty();
  }

  public void clear()
  {
    clipboardDiagram.getShapes().stream().forEach(DiagramShape::remove);
  }
  
  public void copyToClipboard(Diagram sourceDiagram, Collection<DiagramShape> shapes)
  {
    clear();
    sourceDiagram.operator().copyPreservative(shapes, clipboardDiagram);
  }
  
  public Diagram getDiagram()
  {
    return clipboardDiagram;
  }
  
  public Collection<DiagramShape> getShapes()
  {
    return clipboardDiagram.getShapes();
  }

  public void copy(List<ZField> elementsToCopy)
  {
    clear();
    createCopyToClipboardCommand(elementsToCopy).execute();
  }

  public ZFGenericCopyCommand createCopyToClipboardCommand(List<ZField> elementsToCopy)
  {
    // The source class is the owner of the first element, so the list must not be empty and its
    // elements are taken as sharing that owner; the target is the clipboard process's class, and
    // the facade comes from that same process.
    ZClass source = elementsToCopy.get(0).getOwner();
    ZFacade zFacade = ((ProcessZ) clipboardDiagram.getProcess())
            .internal()
            .getZFacade();
    return new ZFGenericCopyCommand(elementsToCopy, source, clipboardDiagram.getProcess().getLegacyAPI().getZClass(), zFacade);
  }
}
