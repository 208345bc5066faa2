package ch.veltavan.ivy.scripting.objects.util;

/**
 * A pair of a left and a right element.
 *
 * @param <L>
 *          the type of the left element
 * @param <R>
 *          the type of the right element
 * @param left
 *          the left element
 * @param right
 *          the right element
 */
public record IdentityPair<L, R>(L left, R right) {

}
