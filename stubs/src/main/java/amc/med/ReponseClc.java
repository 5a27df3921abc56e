/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.med;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ReponseClc {
    @XmlAttribute(name = "Id")
    private String id;
    private String numAmc;
    private String numBeneficiaire;
    private BigDecimal montantAmc;
}
