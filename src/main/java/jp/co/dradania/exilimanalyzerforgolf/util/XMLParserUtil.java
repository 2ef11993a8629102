/*
 * Parses a swing or rel XML file from a path into a data object, using a namespace-aware SAX
 * reader whose content handler builds the result. Both methods run the same steps: check that the
 * path is non-empty and the file exists, build the reader, try to switch off external entities,
 * attach a new handler, parse the file stream, then ask the handler for its result. Every failure
 * is printed and the method returns null, so callers must treat null as "no data" and not expect
 * an exception.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLParserUtil {

    /**
     * Returns null for a null or empty path, a missing file, or any configuration, SAX or I/O
     * failure. Otherwise it returns whatever the handler assembled, which is only read after parse
     * returns without throwing.
     */
    public static SwingSetData swgXmlParser(String swgXmlFilePath) {
        SwingSetData swingSetData = null;

        if (!TextUtils.isEmpty(swgXmlFilePath)) {
            File xmlFile = new File(swgXmlFilePath);
            if (xmlFile.exists()) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser;
                try {
                    parser = factory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    // Keep external entities out of the parse where the reader supports it
                    try {
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException e) {
                        // A reader that rejects a feature only logs it here, and parsing goes on.
                        // If the first feature is rejected, the second setFeature call is not
                        // reached.
                        e.printStackTrace();
                    }
                    SwgXMLSaxHandler xmlHandler = new SwgXMLSaxHandler();
                    reader.setContentHandler(xmlHandler);
                    InputSource is = null;
                    try {
                        is = new InputSource(new FileInputStream(swgXmlFilePath));
                        // parse is synchronous, so the handler has received every event by the
                        // time it returns and the next line sees the whole document. A
                        // SAXException thrown here skips that read, runs the finally block, and is
                        // caught by the outer catch.
                        reader.parse(is);
                        swingSetData = xmlHandler.getSwingSetData();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // is stays null when opening the file stream fails, so there is nothing to
                        // close. Otherwise the underlying FileInputStream is closed whether
                        // parsing succeeded or threw.
                        if (is != null)
                            try {
                                is.getByteStream().close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }
            }

        }
        return swingSetData;
    }

    /**
     * Same steps and null cases as swgXmlParser, but with the rel handler and its result type.
     */
    public static RelSetData relXmlParser(String relXmlFilePath) {
        RelSetData relSetData = null;

        if (!TextUtils.isEmpty(relXmlFilePath)) {
            File xmlFile = new File(relXmlFilePath);
            if (xmlFile.exists()) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser;
                try {
                    parser = factory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    // Keep external entities out of the parse where the reader supports it
                    try {
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException e) {
                        e.printStackTrace();
                    }
                    RelXMLSaxHandler xmlHandler = new RelXMLSaxHandler();
                    reader.setContentHandler(xmlHandler);
                    InputSource is = null;
                    try {
                        is = new InputSource(new FileInputStream(relXmlFilePath));
                        reader.parse(is);
                        relSetData = xmlHandler.getRelSetData();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.getByteStream().close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }
            }

        }
        return relSetData;
    }
}
