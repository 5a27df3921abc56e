/* Stand-in for a class generated from the TPG services' WSDL (not published). */
@XmlSchema(namespace = "urn:amc:abonnementps:data", elementFormDefault = XmlNsForm.QUALIFIED)
package amc.abonnementps.data;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
