package com.app.radioislam.webservices;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * An RSS 2.0 feed: the items of rss/channel; other elements are ignored.
 */
@Root(name = "rss", strict = false)
public class RSS {
    @Path("channel")
    @ElementList(entry = "item", inline = true, required = false)
    private List<FeedItems> items;

    public List<FeedItems> getItems() {
        return items;
    }
}
