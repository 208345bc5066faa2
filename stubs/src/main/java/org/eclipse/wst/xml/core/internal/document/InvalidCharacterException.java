// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.core.internal.document;

/** The source given for a node holds characters that may not stand there. */
public class InvalidCharacterException extends Exception
{
  private static final long serialVersionUID = 1L;

  public InvalidCharacterException(String message)
  {
    super(message);
  }
}
