package ch.veltavan.eclipse.util;

/**
 * A {@link IModifiableChecker} that never asks the user; used where there is no user interface,
 * e.g. in the engine.
 */
public class SilentModifiableChecker implements IModifiableChecker
{
}
