/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.med;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class DemandeIdb {
    private String numAmc;
    private String numBeneficiaire;
}
