// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.ui.internal.editing;

import org.w3c.dom.Document;

/** Edits of a pom as operations on its DOM. */
public final class PomEdits
{
  private PomEdits()
  {
  }

  /** One edit of the pom's DOM. */
  public interface Operation
  {
    void process(Document document);
  }

  /** Runs its operations one after the other, in the given order. */
  public static class CompoundOperation implements Operation
  {
    private final Operation[] operations;

    public CompoundOperation(Operation... operations)
    {
      this.operations = operations;
    }

    @Override
    public void process(Document document)
    {
      for (Operation operation : operations)
      {
        operation.process(document);
      }
    }
  }
}
