/*
 * Holds one test record — number, plate, result, test date, validity date and location — as
 * strings that are read by getters and have no setters.
 */
package model;

public class InspectionItem {
    private String noUji, noPol, hasilUji, tglUji, tglBerlakuUji, lokasiUji;

    /**
     * Leaves every field null.
     */
    public InspectionItem() {
    }

    /**
     * The arguments are positional and all strings, so swapping two dates compiles without error.
     */
    public InspectionItem(String noUji, String noPol, String hasilUji, String tglUji, String tglBerlakuUji, String lokasiUji) {
        this.noUji = noUji;
        this.noPol = noPol;
        this.hasilUji = hasilUji;
        this.tglUji = tglUji;
        this.tglBerlakuUji = tglBerlakuUji;
        this.lokasiUji = lokasiUji;
    }

    public String getInspectionNumber() {
        return noUji;
    }

    public String getPlateNumber() {
        return noPol;
    }

    public String getResult() {
        return hasilUji;
    }

    public String getResultDate() {
        return tglUji;
    }

    public String getExpiryDate() {
        return tglBerlakuUji;
    }

    public String getLocation() {
        return lokasiUji;
    }
}
