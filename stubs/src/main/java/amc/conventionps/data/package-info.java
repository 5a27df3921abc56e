/* Stand-in for a class generated from the TPG services' WSDL (not published). */
@XmlSchema(namespace = "urn:amc:conventionps:data", elementFormDefault = XmlNsForm.QUALIFIED)
package amc.conventionps.data;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
