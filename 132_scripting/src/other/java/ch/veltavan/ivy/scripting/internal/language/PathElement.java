package ch.veltavan.ivy.scripting.internal.language;

/**
 * This class is needed while building up a possible access path of a static field or a local variable.
 * During the creation of the value access instruction this path will be concatenated to a single static field / local variable name.
 */
class PathElement
{
	String name;
	/**
	 * End positions are derived as position + name.length().
	 */
	int position; // start position

	PathElement(String n, int pos)
	{
		name = n;
		position = pos;
	}

	/**
	 * Printed as <position:name>, e.g. <12:count>.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('<');
		sb.append(position);
		sb.append(':');
		sb.append(name);
		sb.append('>');
		return sb.toString();
	}
}
