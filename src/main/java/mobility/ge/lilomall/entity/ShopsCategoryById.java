/*
 * Mutable shop record that can also carry its fee breakdown. The pairs of lease and fine fields
 * hold amounts in USD and GEL, while utilities and the total are in GEL only. Because it is
 * Serializable, a whole instance can be put into an Intent extra or a Bundle and rebuilt on the
 * other side through Java serialization. Every field except id is a string, stored as set, so
 * formatting and any arithmetic are left to the caller.
 */
package mobility.ge.lilomall.entity;

import java.io.Serializable;

/**
 * One shop, with its fees when it comes from the user's own shop list.
 */
public class ShopsCategoryById implements Serializable {
    /**
     * Fixed stream version. If it is changed, instances serialized with the old value fail to
     * deserialize; leaving it at 1 keeps compatible field additions readable.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String sector;
    /**
     * Defaults to "" so a shop without an image yields an empty string rather than null.
     */
    private String image = "";
    private String title;
    private String phone;
    private String place;
    private String row;
    private String slug;
    /**
     * Latitude and longitude are strings, so parsing them into numbers is left to whatever places
     * the shop on a map.
     */
    private String latitude;
    private String longtitude;
    /**
     * Lease and fine amounts come in USD/GEL pairs, two per charge, and each value is stored
     * independently of its partner.
     */
    private String trading_place_lease_usd;
    private String trading_place_lease_gel;
    private String container_lease_usd;
    private String container_lease_gel;
    private String trading_place_fine_usd;
    private String trading_place_fine_gel;
    private String container_fine_usd;
    private String container_fine_gel;
    /**
     * Utility charges exist only in GEL.
     */
    private String electricity_gel;
    private String gas_gel;
    private String water_gel;
    /**
     * Stored as the text received, with no date parsing.
     */
    private String date;
    /**
     * Kept as received; this class does not derive it from the other fee fields, so it can
     * disagree with their sum.
     */
    private String total_gel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getTrading_place_lease_usd() {
        return trading_place_lease_usd;
    }

    public void setTrading_place_lease_usd(String trading_place_lease_usd) {
        this.trading_place_lease_usd = trading_place_lease_usd;
    }

    public String getTrading_place_lease_gel() {
        return trading_place_lease_gel;
    }

    public void setTrading_place_lease_gel(String trading_place_lease_gel) {
        this.trading_place_lease_gel = trading_place_lease_gel;
    }

    public String getContainer_lease_usd() {
        return container_lease_usd;
    }

    public void setContainer_lease_usd(String container_lease_usd) {
        this.container_lease_usd = container_lease_usd;
    }

    public String getContainer_lease_gel() {
        return container_lease_gel;
    }

    public void setContainer_lease_gel(String container_lease_gel) {
        this.container_lease_gel = container_lease_gel;
    }

    public String getTrading_place_fine_usd() {
        return trading_place_fine_usd;
    }

    public void setTrading_place_fine_usd(String trading_place_fine_usd) {
        this.trading_place_fine_usd = trading_place_fine_usd;
    }

    public String getTrading_place_fine_gel() {
        return trading_place_fine_gel;
    }

    public void setTrading_place_fine_gel(String trading_place_fine_gel) {
        this.trading_place_fine_gel = trading_place_fine_gel;
    }

    public String getContainer_fine_usd() {
        return container_fine_usd;
    }

    public void setContainer_fine_usd(String container_fine_usd) {
        this.container_fine_usd = container_fine_usd;
    }

    public String getContainer_fine_gel() {
        return container_fine_gel;
    }

    public void setContainer_fine_gel(String container_fine_gel) {
        this.container_fine_gel = container_fine_gel;
    }

    public String getElectricity_gel() {
        return electricity_gel;
    }

    public void setElectricity_gel(String electricity_gel) {
        this.electricity_gel = electricity_gel;
    }

    public String getGas_gel() {
        return gas_gel;
    }

    public void setGas_gel(String gas_gel) {
        this.gas_gel = gas_gel;
    }

    public String getWater_gel() {
        return water_gel;
    }

    public void setWater_gel(String water_gel) {
        this.water_gel = water_gel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotal_gel() {
        return total_gel;
    }

    public void setTotal_gel(String total_gel) {
        this.total_gel = total_gel;
    }
}
