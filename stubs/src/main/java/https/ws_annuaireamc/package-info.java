/* Stand-in for a class generated from the TPG services' WSDL (not published). */
@XmlSchema(namespace = "https://ws.annuaireamc.fr/", elementFormDefault = XmlNsForm.QUALIFIED)
package https.ws_annuaireamc;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
