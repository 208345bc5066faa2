/*
 * Declares an empty public class that adds no fields or methods.
 */
package ch.veltavan.ivy.cm.internal;

public class CmAdvisor
{
}
