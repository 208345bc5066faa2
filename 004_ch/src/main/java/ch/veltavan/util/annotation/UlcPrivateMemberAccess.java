/*
 * Declares an empty marker annotation; without @Retention it defaults to class-file retention, so
 * runtime reflection cannot see it.
 */
package ch.veltavan.util.annotation;

public @interface UlcPrivateMemberAccess
{
}
