package com.renreria.adpter;

/**
 * One entry of the country picker on the compose screen: its index in the screen's country
 * arrays, dialing code, name, flag drawable and whether it is the chosen one.
 */
public class CountryDao {

    private int position;
    private String countryCode;
    private String countryName;
    private Integer image;
    private boolean select;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public Integer getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
