/*
 * Turns a VAST XML string into a VastAdData. The XML is parsed into a DOM, and the mapping JSON
 * gives a field-to-XPath table for each of "ad" and "companion". select evaluates each XPath into
 * a node list, and EntityMapper builds one LinearAd from each table, with the companion flag set
 * on the second. Any failure comes out as a VastException.
 */
package com.nornelia.vast.parser;

import com.nornelia.vast.VastException;
import com.nornelia.vast.model.VastAdData;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * Parses a VAST response with a mapping (JSON: for "ad" and "companion", each field's XPath).
 * A VAST without an Ad is VastAdData.EMPTY.
 */
public class EntityParser {
    private final String mapping;
    private final EntityMapper mapper;

    public EntityParser(String mapping, EntityMapper mapper) {
        this.mapping = mapping;
        this.mapper = mapper;
    }

    public VastAdData parse(String vast) throws VastException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(vast)));
            XPath xpath = XPathFactory.newInstance().newXPath();
            // Checked before the mapping is read, so a response without Ad elements gives EMPTY
            // without the mapping being touched.
            if (((NodeList) xpath.evaluate("/VAST/Ad", document, XPathConstants.NODESET)).getLength() == 0) {
                return VastAdData.EMPTY;
            }
            JSONObject entities = new JSONObject(mapping);
            return new VastAdData(
                    mapper.map(select(xpath, document, entities.getJSONObject("ad")), false),
                    mapper.map(select(xpath, document, entities.getJSONObject("companion")), true));
        } catch (VastException e) {
            // Rethrown unchanged, so the mapper's unknown-field message is not wrapped again as
            // "Cannot parse VAST".
            throw e;
        } catch (Exception e) {
            throw new VastException("Cannot parse VAST", e);
        }
    }

    private static Map<String, NodeList> select(XPath xpath, Document document, JSONObject fields) throws Exception {
        Map<String, NodeList> selected = new HashMap<>();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String field = keys.next();
            // Each XPath must yield a node-set. An expression that gives a string or a number
            // makes evaluate throw, and parse wraps that error.
            selected.put(field, (NodeList) xpath.evaluate(fields.getString(field), document, XPathConstants.NODESET));
        }
        return selected;
    }
}
