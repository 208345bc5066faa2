package ch.veltavan.ivy.scripting.types;

/**
 * Marker interface for Rich Dialog interface methods (see
 * <code>IClientRichDialogInterfaceMethod</code>).
 */
public interface IRichDialogInterfaceMethod
{
}
