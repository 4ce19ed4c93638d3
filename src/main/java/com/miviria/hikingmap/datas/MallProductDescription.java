package com.miviria.hikingmap.datas;

/**
 * One row of the product page. The type picks the row: 2 is the header holding the product, 1 an
 * image (content is its address, height its height in dp), 3 the web content, 4 the return
 * notice, and any other type shows the content as text.
 */
public class MallProductDescription {
    private int type;
    private String content;
    private int height;
    private MallProduct product;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getHeight() {
        return height;
    }

    public void setProduct(MallProduct product) {
        this.product = product;
    }

    public MallProduct getProduct() {
        return product;
    }
}
