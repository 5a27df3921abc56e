/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.med;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class DemandeClc {
    private String numAmc;
    private String numBeneficiaire;
    private BigDecimal montant;
}
