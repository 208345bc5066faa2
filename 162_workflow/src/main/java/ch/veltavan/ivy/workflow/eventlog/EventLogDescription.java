/*
 * Mutable holder for the fields that describe one event-log entry. A constructor sets the message,
 * event type and subtype, and optionally a status. Every other field is filled through setters and
 * stays null, or false for the business flag, until then. No setter validates or copies its
 * argument, so values are kept exactly as passed. Event type and subtype are set only as a pair,
 * and so are event date and time.
 */
package ch.veltavan.ivy.workflow.eventlog;

import java.util.Date;

public class EventLogDescription
{
  private String                fMessage;
  private String                fEventCategory;
  private String                fEventSubCategory;
  private String                fEventType;
  private String                fEventSubType;
  private EventLogSeverity      fSeverity;
  private String                fObjectId;
  private String                fObjectType;
  private String                fObjectSubType;
  /**
   * Date and time live in two Date fields that only setEventDateAndTime sets, always together;
   * nothing checks that they belong to the same moment.
   */
  private Date                  fEventDate;
  private Date                  fEventTime;
  private String                fServer;
  private String                fSystem;
  private String                fSubsystem;
  private String                fGroupId;
  private String                fContext;
  private String                fInitiator;
  private String                fUserName;
  private String                fSource;
  /**
   * Primitive, so a fresh instance reads false and the flag can never be left unset;
   * isBusinessEvent boxes it on return.
   */
  private boolean               fIsBusinessEvent;
  private String                fUserComment;
  private String                fErrorCode;
  private String                fApplicationName;
  private String                fEnvironment;
  /**
   * Stays null when the three-argument constructor is used or when null is passed to the
   * four-argument one.
   */
  private EventLogStatus        fStatus = null;
  /**
   * No constructor sets this; only setData fills it, and nothing here limits its format or length.
   */
  private String                fData = null;
  
  /**
   * Stores the four arguments as given with no null checks; all other fields keep their defaults.
   */
  public EventLogDescription( String message,
                              String eventType,
                              String eventSubType, 
                              EventLogStatus state )
  {
    fMessage = message;
    fEventType = eventType;
    fEventSubType = eventSubType;
    fStatus = state;
  }

  /**
   * Delegates with a null status, so getStatus returns null until setStatus is called.
   */
  public EventLogDescription (String message,
          String eventType,
          String eventSubType)
  {
  	this(message, eventType, eventSubType, null);
  }
  
  public String getMessage()
  {
    return fMessage;
  }
  
  public void setMessage( String message)
  {
    fMessage = message;
  }
  
  public String getEventCategory()
  {
    return fEventCategory;
  }
  
  public void setEventCategory( String eventCategory )
  {
    fEventCategory = eventCategory;
  }
  
  public String getEventSubCategory()
  {
    return fEventSubCategory;
  }
  
  public void setEventSubCategory( String eventSubCategory )
  {
    fEventSubCategory = eventSubCategory;
  }
  
  public String getEventType()
  {
    return fEventType;
  }
  
  /**
   * Type and subtype have no single setters, so changing one means passing the other back:
   * setEventTypes("X", getEventSubType()) keeps the subtype and replaces only the type.
   */
  public void setEventTypes( String eventType, String eventSubType )
  {
    fEventType = eventType;
    fEventSubType = eventSubType;
  }
  
  public String getEventSubType()
  {
    return fEventSubType;
  }
  
  public EventLogSeverity getSeverity()
  {
    return fSeverity;
  }
  
  public void setSeverity(EventLogSeverity severity)
  {
    fSeverity = severity;
  }
  
  public Date getEventDate()
  {
    return fEventDate;
  }
  
  /**
   * Stores the Date references themselves, so later changes to those objects show through
   * getEventDate and getEventTime.
   */
  public void setEventDateAndTime( Date eventDate, Date eventTime )
  {
    fEventDate = eventDate;
    fEventTime = eventTime;
  }
  
  public Date getEventTime()
  {
    return fEventTime;
  }
  
  public String getServer()
  {
    return fServer;
  }
  
  public void setServer( String server )
  {
    fServer = server;
  }
  
  public String getSystem()
  {
    return fSystem;
  }
  
  public void setSystem( String system )
  {
    fSystem = system;
  }
  
  public String getSubsystem()
  {
    return fSubsystem;
  }
  
  public void setSubsystem( String subsystem )
  {
    fSubsystem = subsystem;
  }
  
  public String getGroupId()
  {
    return fGroupId;
  }
  
  public void setGroupId( String groupId )
  {
    fGroupId = groupId;
  }
  
  public String getContext()
  {
    return fContext;
  }
  
  public void setContext( String context )
  {
    fContext = context;
  }
  
  public String getInitiator()
  {
    return fInitiator;
  }
  
  public void setInitiator( String initiator )
  {
    fInitiator = initiator;
  }
  
  public String getUserName()
  {
    return fUserName;
  }
  
  public void setUserName( String userName )
  {
    fUserName = userName;
  }
  
  public String getSource()
  {
    return fSource;
  }
  
  public void setSource( String source )
  {
    fSource = source;
  }
  
  /**
   * The Boolean is autoboxed from the primitive field, so it is never null despite the wrapper
   * type.
   */
  public Boolean isBusinessEvent()
  {
    return fIsBusinessEvent;
  }
  
  public void setBusinessEvent( boolean isBusinessEvent )
  {
    fIsBusinessEvent = isBusinessEvent;
  }
  
  public String getUserComment()
  {
    return fUserComment;
  }
  
  public void setUserComment( String userComment )
  {
    fUserComment = userComment;
  }
  
  public String getErrorCode()
  {
    return fErrorCode;
  }
  
  public void setErrorCode( String errorCode )
  {
    fErrorCode = errorCode;
  }
  
  public String getObjectId()
  {
    return fObjectId;
  }
  
  public void setObjectId( String objectId )
  {
    fObjectId = objectId;
  }
  
  public String getObjectType()
  {
    return fObjectType;
  }
  
  public void setObjectType( String objectType )
  {
    fObjectType = objectType;
  }
  
  public String getObjectSubType()
  {
    return fObjectSubType;
  }
  
  public void setObjectSubType( String objectSubType )
  {
    fObjectSubType = objectSubType;
  }
  
  public String getEnvironment()
  {
    return fEnvironment;
  }

  public void setEnvironment( String environment )
  {
    fEnvironment = environment;
  }

  public String getApplicationName()
  {
    return fApplicationName;
  }
  
  public void setApplicationName( String applicationName )
  {
    fApplicationName = applicationName;
  }
  
  public EventLogStatus getStatus()
  {
    return fStatus;
  }

  /**
   * Accepts null, which puts the object back in the state the three-argument constructor leaves.
   */
  public void setStatus( EventLogStatus status )
  {
    fStatus = status;
  }

  public String getData()
  {
    return fData;
  }

  public void setData( String data )
  {
    fData = data;
  }
}
