/*
 * Round-trips text and XML through the file and DOM helpers of DecodeTools, including Chinese text
 * and characters that URL encoding or XML escaping rewrites. It also checks how malformed XML and
 * a DOCTYPE entity are handled.
 */
package com.zennoria.img.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DecodeToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesReadBackAsWritten() throws Exception {
        // Holds +, &, =, % and angle brackets, each of which URL encoding or XML escaping
        // rewrites, plus a line break.
        String text = "影像 a+b&c=%\n<第二行>";
        File plain = new File(tmp.getRoot(), "plain.txt");
        DecodeTools.writeFile(text, plain.getPath());
        // readFile returns the text with a newline added after the last line.
        assertEquals(text + "\n", DecodeTools.readFile(plain));

        String path = new File(tmp.getRoot(), "msg.txt").getPath();
        DecodeTools.saveFile(path, text, "UTF-8");
        // saveFile stores an encoded form, so the raw Chinese characters must not appear in the
        // file's UTF-8 text; getFileMsg turns it back into the original text.
        assertFalse(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).contains("影像"));
        assertEquals(text, DecodeTools.getFileMsg(path, "UTF-8"));

        File xml = new File(tmp.getRoot(), "dom.xml");
        DecodeTools.writeEncodeStrToFile("<message code=\"图\">\n<item>影像 1+1</item></message>", xml);
        Document dom = DecodeTools.getDomFromEncodingFile(xml.getPath());
        assertEquals("图", dom.getDocumentElement().getAttribute("code"));
        assertEquals("影像 1+1", dom.getElementsByTagName("item").item(0).getTextContent());
    }

    @Test
    public void domToStringReturnsTheTextOfTheRequestedEncoding() throws Exception {
        Document dom = DecodeTools.getDomFromString("<message code=\"图\"><item>影像</item></message>");
        // Compares the serialised text rather than bytes, so the Chinese characters have to
        // survive the GBK setting.
        String xml = DecodeTools.domToString(dom, "GBK");
        assertTrue(xml, xml.contains("<message code=\"图\"><item>影像</item></message>"));
    }

    @Test
    public void malformedXmlIsNullFromStringToDomAndThrowsFromGetDomFromString() throws Exception {
        // The two parsers differ on bad input: stringToDom gives null, while getDomFromString
        // throws SAXException.
        assertNull(DecodeTools.stringToDom("<message><open></message>"));
        try {
            DecodeTools.getDomFromString("<message><open></message>");
            fail("malformed XML parsed");
        } catch (SAXException expected) {
        }
    }

    @Test
    public void externalEntityOfADoctypeIsNotRead() throws Exception {
        File secret = tmp.newFile("secret.txt");
        Files.write(secret.toPath(), "SECRET".getBytes(StandardCharsets.UTF_8));
        // The entity points at a local file through its file: URI; both parsers must still parse
        // the document but leave the file's text out of it.
        String xml = "<!DOCTYPE a [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><a>[&x;]</a>";
        Document dom = DecodeTools.stringToDom(xml);
        assertNotNull(dom);
        assertFalse(dom.getDocumentElement().getTextContent().contains("SECRET"));
        assertFalse(DecodeTools.getDomFromString(xml).getDocumentElement().getTextContent().contains("SECRET"));
    }
}
