package ch.veltavan.ivy.dialog.form.jsf;

/**
 * You may configure this record to render specific supports for some components.
 *
 */
public record RenderOptions(boolean isFreeLayout, boolean isAlignSelfLayout)
{
}
