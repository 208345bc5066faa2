package ch.veltavan.ivy.richdialog.widgets.style;

/**
 * Denotes the style configuration of a widget. The stylable configuration itself is declared
 * by {@code IStylableClass}.
 */
public interface IStyleConfiguration
{
}
