// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.meta;

import org.eclipse.swt.graphics.Image;

/** Makes the editors of tag attributes; here only the default binding handler. */
public final class EditorCreator
{
  private static final EditorCreator INSTANCE = new EditorCreator();

  /** the stand-in has no images of its own: the wrapper's button then shows a text */
  private final IBindingHandler defaultBindingHandler = new IBindingHandler()
  {
    @Override
    public Image getImage()
    {
      return null;
    }

    @Override
    public Image getDisabledImage()
    {
      return null;
    }
  };

  private EditorCreator()
  {
  }

  public static EditorCreator getInstance()
  {
    return INSTANCE;
  }

  public IBindingHandler getSystemDefaultBindingHandler()
  {
    return defaultBindingHandler;
  }
}
