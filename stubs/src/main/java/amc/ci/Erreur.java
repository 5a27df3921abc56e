/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.ci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Erreur {
    private String code;
    private String message;
}
