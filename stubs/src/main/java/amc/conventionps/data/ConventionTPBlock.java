/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.conventionps.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ConventionTPBlock {
    private String numPS;
    private String situation;
}
