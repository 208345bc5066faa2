// Stand-in for the Eclipse graphical editing framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.dnd;

/** The transfer of templates (e.g. palette entries) dragged within this program. */
public final class TemplateTransfer extends SimpleObjectTransfer
{
  private static final TemplateTransfer INSTANCE = new TemplateTransfer();
  private static final String TYPE_NAME = "Template transfer " + System.currentTimeMillis() + ":" + System.identityHashCode(INSTANCE);
  private static final int TYPE_ID = registerType(TYPE_NAME);

  private TemplateTransfer()
  {
  }

  public static TemplateTransfer getInstance()
  {
    return INSTANCE;
  }

  @Override
  protected int[] getTypeIds()
  {
    return new int[] {TYPE_ID};
  }

  @Override
  protected String[] getTypeNames()
  {
    return new String[] {TYPE_NAME};
  }
}
