package com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController;

/**
 * A product type or brand offered when tagging a picture. The name is what the drop-downs show and
 * filter on, so toString returns it.
 */
public class Tags {

    private final String name;
    private final String id;

    public Tags(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
