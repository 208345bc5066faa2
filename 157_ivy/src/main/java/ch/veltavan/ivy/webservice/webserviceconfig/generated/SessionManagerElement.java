package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for sessionManagerElement complex type.
 * 
 * <p>
 * An element of an older configuration model that is no longer used: the project conversion
 * removes these elements, and no reader takes anything from them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sessionManagerElement")
public class SessionManagerElement implements Serializable {

  private final static long serialVersionUID = 1L;

}
