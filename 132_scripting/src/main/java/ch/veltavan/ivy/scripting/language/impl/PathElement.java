/*
 * Holds one dotted-path segment: its name and its start offset. The offset plus the name length
 * gives the segment's end.
 */
package ch.veltavan.ivy.scripting.language.impl;

class PathElement
{
  String name;
  int position;
  
  PathElement(String n, int pos)
  {
    name = n;
    position = pos;
  }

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
