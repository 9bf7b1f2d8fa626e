/*
 * Holds one booking's values as strings. They are set only by the constructors and read by
 * getters; there are no setters. Each constructor fills a different subset of fields, and anything
 * it skips stays null, so a getter's value depends on which constructor built the item.
 */
package model;

/**
 * A booking as the payment list (first constructor) and the booking history (second constructor)
 * read it. Both fill the same fields where they share a value.
 */
public class HistoryItem {
    /**
     * All values are kept as the server's text, so amounts and dates are never parsed or checked
     * here.
     */
    private String noUji, noPol, noVa, lokasi, retribusi, denda, adm, totalBayar, statusBayar,
            tglBooked, dateCreate, pesanPembayaran, statusUji, noReff, tglBayar, flagRetribusi;

    /**
     * Leaves every field null.
     */
    public HistoryItem() {
    }

    /**
     * lokAdmUji is stored in lokasi, the field getLocation returns. statusUji, noReff, tglBayar
     * and flagRetribusi stay null.
     */
    public HistoryItem(String noUji, String noPol, String noVa, String lokAdmUji, String retribusi, String denda,
                       String adm, String totalBayar, String statusBayar, String tglBooked, String dateCreate,
                       String pesanPembayaran) {
        this.noUji = noUji;
        this.noPol = noPol;
        this.noVa = noVa;
        this.lokasi = lokAdmUji;
        this.retribusi = retribusi;
        this.denda = denda;
        this.adm = adm;
        this.totalBayar = totalBayar;
        this.statusBayar = statusBayar;
        this.tglBooked = tglBooked;
        this.dateCreate = dateCreate;
        this.pesanPembayaran = pesanPembayaran;
    }

    /**
     * noPol, denda, adm, dateCreate and pesanPembayaran stay null for items built this way.
     */
    public HistoryItem(String noUji, String lokasi, String tglBooked, String statusBayar, String statusUji,
                       String noReff, String tglBayar, String totalBayar, String flagRetribusi,
                       String retribusi, String noVa) {
        this.noUji = noUji;
        this.lokasi = lokasi;
        this.tglBooked = tglBooked;
        this.statusBayar = statusBayar;
        this.statusUji = statusUji;
        this.noReff = noReff;
        this.tglBayar = tglBayar;
        this.totalBayar = totalBayar;
        this.flagRetribusi = flagRetribusi;
        this.retribusi = retribusi;
        this.noVa = noVa;
    }

    /**
     * Null for items built by the second constructor.
     */
    public String getNoPol() {
        return noPol;
    }

    public String getNoVa() {
        return noVa;
    }

    public String getDenda() {
        return denda;
    }

    public String getAdm() {
        return adm;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public String getPesanPembayaran() {
        return pesanPembayaran;
    }

    /**
     * Returns noUji, which both constructors set.
     */
    public String getInspectionNumber() {
        return noUji;
    }

    public String getLocation() {
        return lokasi;
    }

    public String getBookedDate() {
        return tglBooked;
    }

    /**
     * Filled by both constructors, unlike getInspectionStatus, which only the second sets.
     */
    public String getPaymentStatus() {
        return statusBayar;
    }

    public String getInspectionStatus() {
        return statusUji;
    }

    public String getReferenceNumber() {
        return noReff;
    }

    public String getPaymentDate() {
        return tglBayar;
    }

    /**
     * Text, so the caller does any formatting or arithmetic.
     */
    public String getTotalPayment() {
        return totalBayar;
    }

    public String getRetributionFlag() {
        return flagRetribusi;
    }

    public String getRetributionFee() {
        return retribusi;
    }
}
