/*
 * Simple XML mapping of an RSS item; strict false lets unmapped elements and attributes through.
 */
package com.app.radioislam.webservices;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * One feed item: its title and its enclosure's audio url and length in bytes.
 */
@Root(name = "item", strict = false)
public class FeedItems {
    /**
     * Required by default, so an item without a title makes the whole parse fail.
     */
    @Element(name = "title")
    private String title;

    /**
     * Both attributes are read from the item's enclosure element; required false leaves them null
     * when absent.
     */
    @Path("enclosure")
    @Attribute(name = "url", required = false)
    private String audioUrl;

    @Path("enclosure")
    @Attribute(name = "length", required = false)
    private String length;

    public String getTitle() {
        return title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getLength() {
        return length;
    }
}
