/*
 * Groups setting strings (back_image, splash_back, main_sound, force_version, server_update) with
 * the prices for freeze and bomb. Every field is read-only here and defaults to 0 or null.
 */
package com.garnevan.adelica.Models;

public class SettingItem {

    private String back_image;
    private String splash_back;
    private String main_sound;
    /**
     * Kept as text, so any version comparison must parse it first.
     */
    private String force_version;
    private String server_update;

    /**
     * Each price is split into a type and an amount, like the price and price_type pair in
     * PackageAward; both read 0 when unfilled.
     */
    private int freeze_price_type;
    private int freeze_price;
    private int bomb_price_type;
    private int bomb_price;

    public String getBack_image() {
        return back_image;
    }

    public String getSplash_back() {
        return splash_back;
    }

    public String getMain_sound() {
        return main_sound;
    }

    public String getForce_version() {
        return force_version;
    }

    public String getServer_update() {
        return server_update;
    }

    public int getFreeze_price_type() {
        return freeze_price_type;
    }

    public int getFreeze_price() {
        return freeze_price;
    }

    public int getBomb_price_type() {
        return bomb_price_type;
    }

    public int getBomb_price() {
        return bomb_price;
    }
}
