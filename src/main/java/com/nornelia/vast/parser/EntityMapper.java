/*
 * Turns the node lists selected for each field into one LinearAd. Nodes of the events field become
 * tracking events keyed by their event attribute, and click tracker nodes become "click" events.
 * Any other key is written by reflection into the public LinearAd field of that name.
 */
package com.nornelia.vast.parser;

import com.nornelia.vast.VastException;
import com.nornelia.vast.model.LinearAd;
import com.nornelia.vast.parser.mapping.MappingConfig;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.Map;

/**
 * Fills a LinearAd from the nodes found for each of its fields.
 */
public class EntityMapper {
    private final MappingConfig config;

    public EntityMapper(MappingConfig config) {
        this.config = config;
    }

    public LinearAd map(Map<String, NodeList> fields, boolean companion) throws VastException {
        LinearAd ad = new LinearAd();
        ad.isLinear = companion;
        for (Map.Entry<String, NodeList> field : fields.entrySet()) {
            NodeList nodes = field.getValue();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Trimmed because text content includes the whitespace around the URL.
                String text = nodes.item(i).getTextContent().trim();
                if (field.getKey().equals(config.eventsField)) {
                    ad.addEvent(((Element) nodes.item(i)).getAttribute(config.eventAttribute), text);
                } else if (field.getKey().equals(config.clickTrackingField)) {
                    ad.addEvent(config.clickEvent, text);
                } else if (i == 0) {
                    try {
                        LinearAd.class.getField(field.getKey()).set(ad, text);
                    } catch (ReflectiveOperationException e) {
                        throw new VastException("Unknown VAST field " + field.getKey(), e);
                    }
                }
            }
        }
        return ad;
    }
}
