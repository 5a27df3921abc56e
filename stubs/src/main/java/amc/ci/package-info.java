/* Stand-in for a class generated from the TPG services' WSDL (not published). */
@XmlSchema(namespace = "urn:amc:ci", elementFormDefault = XmlNsForm.QUALIFIED)
package amc.ci;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
