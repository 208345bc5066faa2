package ch.veltavan.ivy.process.model.value.style.text;

/**
 * The styles a font of a styled text may have; any combination is allowed.
 */
public enum FontStyle
{
  BOLD,
  ITALIC,
  UNDERLINE
}
