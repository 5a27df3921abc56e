/* Stand-in for a class generated from the TPG services' WSDL (not published). */
@XmlSchema(namespace = "urn:amc:med", elementFormDefault = XmlNsForm.QUALIFIED)
package amc.med;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
