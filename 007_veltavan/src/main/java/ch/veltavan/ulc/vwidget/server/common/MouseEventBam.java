/*
 * Click event whose details live in a property map keyed by the EVENT_ constants; its getters
 * return -1 or null instead of throwing.
 */
package ch.veltavan.ulc.vwidget.server.common;

import java.util.EventObject;
import java.util.Map;

public class MouseEventBam<EventEntity> extends EventObject {

	public static final int NOBUTTON = 0;
    public static final int BUTTON1 = 1;
    public static final int BUTTON2 = 2;
    public static final int BUTTON3 = 3;
    public static final String EVENT_BUTTON = "button";
    public static final String EVENT_CLICK_COUNT = "clickCount";
    public static final String EVENT_CLICK_VALUE = "value";
	private static final long serialVersionUID = 1L;
	
	private Map<String, Object> feventProperties;

	public MouseEventBam(Object source, Map<String,Object> eventProperties) {
		super(source);
		feventProperties = eventProperties;
	}

	
	@SuppressWarnings("unchecked")
	public EventEntity getEventEntity(){
	  try {
	    // An unchecked cast to an erased type cannot fail here, so a value of the wrong type only
	    // shows up in the caller; a null map gives null.
	    return (EventEntity) feventProperties.get(EVENT_CLICK_VALUE);
    } catch (Exception e) {
      return null;
    }
	}

	public int getButton(){
	  try {
	    // A missing key unboxes null and a non-Integer fails the cast; both land in the catch and
	    // give -1.
	    return Integer.valueOf((Integer) feventProperties.get(EVENT_BUTTON));  
	  } catch (Exception e) {
      return -1;
    } 
	}
	
	public int getClickCount(){
	  try {
	    return Integer.valueOf((Integer) feventProperties.get(EVENT_CLICK_COUNT));  
	  } catch (Exception e) {
      return -1;
    } 
	}
  public Map<String, Object> getEventProperties()
  {
    return feventProperties;
  }
}
