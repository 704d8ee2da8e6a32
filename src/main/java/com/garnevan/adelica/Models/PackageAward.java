/*
 * Describes one package with a title, image path, price and price_type, quantity and a singel_buy
 * value. Only price_type can change after creation, through setPrice_type; every other field is
 * read-only here.
 */
package com.garnevan.adelica.Models;

public class PackageAward {
    private int id;
    private int main_id;
    private int type;
    private String title;
    private String image_path;
    private int price;
    private int price_type;
    private int qty;
    private int singel_buy;


    public int getId() {
        return id;
    }

    /**
     * Turns the int id into decimal text, so id 42 gives "42" and an unfilled id gives "0".
     */
    public String getStringId() {
        return String.valueOf(id);
    }

    public int getMain_id() {
        return main_id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_path() {
        return image_path;
    }

    public int getPrice() {
        return price;
    }

    public int getPrice_type() {
        return price_type;
    }

    public int getQty() {
        return qty;
    }

    public int getSingel_buy() {
        return singel_buy;
    }

    /**
     * The only mutator, letting a caller replace the price type on an existing instance.
     */
    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }
}
