/*
 * Carries a qualified class name; its string form is that name alone.
 */
package ch.veltavan.ivy.scripting.internal.language;

class StaticAccess
{
	String className;

	StaticAccess(String qualifiedClassName)
	{
		className = qualifiedClassName;
	}

	@Override
	public String toString()
	{
		return className;
	}
}
