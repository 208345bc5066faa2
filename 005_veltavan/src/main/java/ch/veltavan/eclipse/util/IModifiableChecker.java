package ch.veltavan.eclipse.util;

/**
 * Decides how the engine may modify workspace resources, e.g. whether the user is asked before a
 * read-only file is made writable. The engine gets it through injection; see
 * {@link SilentModifiableChecker} for the one that works without user interface.
 */
public interface IModifiableChecker
{
}
