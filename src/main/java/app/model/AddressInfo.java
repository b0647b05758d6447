/*
 * Mutable holder for a postal contact: name, phone, street, city, province and zip, all kept as
 * plain strings. Every field starts null and is read and written only through its paired getter
 * and setter, with no validation or formatting, so phone and zip keep whatever text they are
 * given.
 */
package app.model;

public class AddressInfo {

    private String city;
    private String name;
    private String phone;
    private String province;
    private String street;
    private String zip;

    public String getName() {
        return this.name;
    }

    public String getStreet() {
        return this.street;
    }

    public String getCity() {
        return this.city;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getProvince() {
        return this.province;
    }

    public String getZip() {
        return this.zip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

}
