/*
 * Holds one test location's code, name, address, status, phone and email as strings fixed at
 * construction.
 */
package model;

public class LocationItem {
    private String kode, name, address, status, phone, email;

    /**
     * SearchLokasiActivity fills the arguments from the reply keys "kode", "nama", "alamat",
     * "status", "telp" and "email", in that order.
     */
    public LocationItem(String kode, String name, String address, String status, String phone, String email) {
        this.kode = kode;
        this.name = name;
        this.address = address;
        this.status = status;
        this.phone = phone;
        this.email = email;
    }

    /**
     * SearchLokasiActivity passes this value on as the "kodeLokasi" extra.
     */
    public String getKode() {
        return kode;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
