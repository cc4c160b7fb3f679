package com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController;

/**
 * One tag placed on a picture being posted. Gson writes the fields under these names into the
 * post's "tags" array; x1 and y1 are the touch point on the picture.
 */
public class AlraniaTagForPost {

    private String brand_id;
    private String brand_name;
    private String product_type_id;
    private String product_type_name;
    private String tag_id;
    private String category_id;
    private String category_name;
    private String website;
    private String price;
    private String x1;
    private String y1;

    public AlraniaTagForPost(String brand_id, String brand_name, String product_type_id,
                             String product_type_name, String tag_id, String category_id,
                             String category_name, String website, String price, String x1, String y1) {
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.product_type_id = product_type_id;
        this.product_type_name = product_type_name;
        this.tag_id = tag_id;
        this.category_id = category_id;
        this.category_name = category_name;
        this.website = website;
        this.price = price;
        this.x1 = x1;
        this.y1 = y1;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getProduct_type_name() {
        return product_type_name;
    }

    public String getX1() {
        return x1;
    }

    public String getY1() {
        return y1;
    }
}
