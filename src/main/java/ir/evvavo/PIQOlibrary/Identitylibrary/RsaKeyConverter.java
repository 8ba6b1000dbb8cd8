/*
 * Turns an RSA public key written as XML with Modulus and Exponent elements into a PublicKey.
 * parseXmlPublicKey parses the text with DOCTYPE declarations refused and entity expansion off.
 * convertXmlToKeyString builds the key from the two numbers and returns its X.509 encoding as
 * Base64, and decodeX509PublicKey decodes that string back into a key. The middle string is the
 * same X.509 form that callers of convertXmlToKeyString receive directly.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// Key encoder utils
public class RsaKeyConverter {
    /**
     * Only the direct children of the document's first node are scanned. Nodes other than Modulus
     * and Exponent, such as whitespace text, are skipped, and a repeated element replaces the
     * earlier value.
     */
    protected static String convertXmlToKeyString(Document doc) {
        BigInteger mod = null, exp = null;
        NodeList keyInfo = doc.getFirstChild().getChildNodes();
        for (int i = 0; i < keyInfo.getLength(); i++) {
            Node currentChild = keyInfo.item(i);
            String value = currentChild.getTextContent();
            // modulus and exponent are unsigned big-endian values
            if (currentChild.getNodeName().equals("Modulus"))
                mod = new BigInteger(1, decodeBase64(value));
            else if (currentChild.getNodeName().equals("Exponent"))
                exp = new BigInteger(1, decodeBase64(value));
        }

        // generate public key and encode it to Base64
        try {
            // If either element was missing, its value is still null and building the key throws;
            // the exception is printed and the method returns null.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(mod, exp);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey pub = factory.generatePublic(spec);
            return encodeBase64(pub.getEncoded());
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }

    private static final String encodeBase64(final byte[] b) {
        // NO_WRAP yields one line with no line breaks, the form decodeX509PublicKey expects.
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    private static final byte[] decodeBase64(String s) {
        // The XML values are read with the standard Base64 alphabet, not the URL-safe one used for
        // token payloads.
        return Base64.decode(s, Base64.NO_WRAP);
    }

    protected static PublicKey parseXmlPublicKey(String xmlPublicKey)
            throws IOException, ParserConfigurationException, SAXException {
        Document publicKeyXML = parseXmlDocument(xmlPublicKey);
        return decodeX509PublicKey(convertXmlToKeyString(publicKeyXML));
    }

    private static Document parseXmlDocument(String publicKeyXML)
            throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Some platform parsers do not support this feature; the exception is ignored, and
            // parsing still runs with entity expansion off.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by the platform parser
        }
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        // The XML is read straight from the string through a StringReader, with no file or stream
        // behind it.
        return builder.parse(new InputSource(new StringReader(publicKeyXML)));
    }

    private static PublicKey decodeX509PublicKey(String publicKeyPEM) {
        try {
            // Turns the Base64 from convertXmlToKeyString back into the DER bytes that
            // X509EncodedKeySpec needs.
            byte[] encodedPublicKey = Base64.decode(publicKeyPEM, Base64.NO_WRAP);
            EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(encodedPublicKey);
            return KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
        } catch (GeneralSecurityException e) {
            // rethrow the original exception without wrapping it
            throw RsaKeyConverter.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails itself; the method always
        // throws and never returns its RuntimeException.
        throw (T) thrown;
    }
}
