/*
 * Maps session handling modes to integer codes and back, and tells whether a mode uses a transport
 * session.
 */
package ch.veltavan.ivy.webservice.datamodel;

public enum SessionHandling
{
  OFF(0),
  WS_ELEMENT(1),
  APPLICATION(2);

  private int mode;

  private SessionHandling(int sessionHandlingMode)
  {
    this.mode = sessionHandlingMode;
  }

  public int getMode()
  {
    return mode;
  }

  public boolean isTransportSession()
  {
    return this != OFF ? true : false;
  }
  
  public static SessionHandling valueOf(Integer sessionHandlingMode, boolean useTransportSession)
  {
    if (sessionHandlingMode == null)
    {
      // no mode given, derive it from the transport session flag
      sessionHandlingMode = useTransportSession ? 1 : 0;
    }
    
    switch (sessionHandlingMode)
    {
      case 0:
        return OFF;
      case 1:
        return WS_ELEMENT;
      case 2:
      // Code 3 also maps to APPLICATION, so the code does not round-trip: valueOf(3, x).getMode()
      // returns 2.
      case 3:
        return APPLICATION;
    }
    // Any other code, such as 4 or -1, throws an exception.
    throw new IllegalArgumentException("Session handling mode " + sessionHandlingMode + " unknown");
  }
}
