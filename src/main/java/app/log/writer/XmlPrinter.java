/*
 * Pretty-prints XML with an identity Transformer from TransformerFactory, then logs head plus the
 * result at level 3 through LogWriter.printLong. If parsing or transforming fails, the raw message
 * is logged instead.
 */
package app.log.writer;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/** Logs an XML text indented, or as it is when it does not parse. */
public class XmlPrinter {

    public static void printXml(String tag, String msg, String head) {
        String text;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This sets a two-space indent. If the transformer does not recognise the property,
            // setOutputProperty throws and the catch logs the raw message.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(msg)), new StreamResult(out));
            text = out.toString();
        } catch (Exception e) {
            text = msg;
        }
        LogWriter.printLong(3, tag, head + text);
    }
}
