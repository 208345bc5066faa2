/*
 * Base type of UI field editors whose text accessors default to doing nothing.
 */
package ch.veltavan.ivy.process.extension.ui;

public interface IUiFieldEditor
{
  @Deprecated(forRemoval = true, since = "13.2")
  default String getText()
  {
    return null;
  }

  @Deprecated(forRemoval = true, since = "13.2")
  default void setText(String text)
  {}
}
