/*
 * Shows one vehicle-test booking, fetched from the server with the "nova" string extra, and lets
 * the user cancel it, start a QRIS payment, or share or save a picture of it. onCreate binds the
 * views, loads the session and queues getBookingDetail. That response fills the screen and stores
 * noUji, nopol, noSsrd, dateBooking and virtualAccount in fields. The cancel and QRIS handlers
 * later read those fields, so they only have values once the detail response has arrived. All
 * three Volley requests take their Authorization header from userDetails and use the same
 * error-to-Snackbar mapping. Sharing and saving draw layoutPrint into a PNG through
 * getBitmapFromView.
 */
package id.lanmevel.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import id.lanmevel.booking.data.AppController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import helper.ApiConfig;
import helper.SessionManager;

import util.ExpandAnimator;
import util.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled in after onCreate: views in initViews, booking data in the
 * getBookingDetail response, and QRIS data in the generateQris response.
 */
public class HistoryDetailActivity extends AppCompatActivity {
    /**
     * These text views stay empty until getBookingDetail parses a valid response.
     */
    TextView txtNoKtp,txtNamaKtp,txtNoUji,txtNopol,txtNova,txtNtpd,txtNama,txtKendaraan,txtLokasi,txtTglHabis,txtTglUji,txtRetribusi,txtNoBooking,txtStatusBayar,txtPenguji,txtStatusUji,txtTglCreate,txtPesanPembayaran,txtKeterangan,txtPeremajaan;
    CardView cardKeterangan,cardBooking;
    RelativeLayout cardPeremajaan;
    ImageView imgTooltips;
    /**
     * Which of these rows are visible depends on the nsts_bayar value in the detail response.
     */
    TableRow rowNtpd,rowRetribusi,rowStatusBayar,rowSsrd;
    /**
     * Set from wajib_peremajaan in the detail response. It decides whether cardPeremajaan is
     * shown.
     */
    Boolean wajibPeremajaan = Boolean.FALSE;
    /**
     * Replaced by the server's pesan_keterangan in getBookingDetail before anything is put into
     * txtKeterangan.
     */
    String pesanKeterangan = "- Kendaraan wajib Hadir sesuai tanggal booking\n" +
            "\n" +
            "- Diwajibkan membawa Ftcp KTP/surat kuasa, ftcp STNK, & Buku Uji\n" +
            "\n" +
            "- Kendaraan yang datang tidak sesuai dengan jam wajib uji akan dimasukkan ke kantong parkir\n" +
            "\n" +
            "- Tidak hadir sesuai tanggal booking diwajibkan booking ulang\n" +
            "\n" +
            "- Pembayaran harap dilakukan sebelum jam 22:00 WIB.\n" +
            "\n" +
            "- Apabila tidak hadir pada saat tanggal Uji, Pembayaran yang dilakukan hanya berlaku selama 1 bulan.\n" +
            "  Apabila telah lewat dari 1 bulan dan belum mendaftar uji KIR kembali, maka wajib melakukan pembayaran kembali\n" +
            "\n" +
            "- Pembayaran dapat dilakukan melalui ATM Bank DKI dan ATM Bank Lain, Kantor Cabang Bank DKI, Transfer Antar Bank, Mesin EDC dan E-Payment sesuai Nomor Virtual Account yg anda telah dapatkan.\n" +
            "\n" +
            "- Apabila tidak memenuhi ketentuan tersebut. Maka Booking dianggap hangus.\n" +
            "\n" +
            "- Pengaduan pelayanan, hubungi cust. service PKB masing-masing wilayah.\n" +
            "\n" +
            "- Pembatalan pendaftaran hanya dapat dilakukan 1 jam setelah pendaftaran dan belum melakukan pembayaran.";

    private CoordinatorLayout coordinatorLayout;
    ImageView imgQrcode,imgBarcode,imgArrow;
    /**
     * These fields are null until getBookingDetail succeeds, except nova, which onCreate reads
     * from the intent. ip is forwarded to LoginActivity when the session is rejected.
     */
    String noUji,nopol,noSsrd,lokasiUji,tglHabisUji,totalBayar,statusBayar,tglBooked,statusUji,dateBooking,virtualAccount,ip,nova;
    /**
     * keteranganHeight is the collapsed height of the keterangan card. onCreate overwrites the 320
     * default with the card's layout height.
     */
    int keteranganHeight = 320, defaultHeight = 320;
    RelativeLayout layoutPrint,frameLoading,frameQrcode;
    Button btnQrcode,btnCancel;
    Toolbar toolbar;
    SessionManager session;
    HashMap<String, String> userDetails;
    /**
     * Written by the generateQris success response and then forwarded to QrisActivity.
     */
    String qrisMessage,qrisKode,noPenetapan;
    int qrisPanjang,qrisLebar;
    /**
     * Boxed Boolean, so it stays null until the first QRIS response is parsed.
     */
    Boolean qrisSuccess;
    ScrollView scrollView;
/**
 * Must run after setContentView, because every findViewById here looks up the layout set there.
 */
private void initViews() {
       toolbar = findViewById(R.id.appbar);
       txtNama = findViewById(R.id.txt_namadetail);
       txtNoKtp = findViewById(R.id.txt_noktp);
       txtNamaKtp = findViewById(R.id.txt_namaktp);
       txtNoUji = findViewById(R.id.txt_noujidetail);
       txtNopol = findViewById(R.id.txt_nopoldetail);
       txtNova = findViewById(R.id.txt_novadetail);
       txtNtpd = findViewById(R.id.txt_ntpddetail);
        txtKendaraan = findViewById(R.id.txt_kenddetail);
       txtTglHabis = findViewById(R.id.txt_tglhabisdetail);
       txtTglUji = findViewById(R.id.txt_tglujidetail);
       txtRetribusi = findViewById(R.id.txt_retribusidetail);
       txtLokasi = findViewById(R.id.txt_lokasidetail);
        txtPenguji = findViewById(R.id.txt_pengujidetail);
       txtNoBooking = findViewById(R.id.txt_nobooking);
       txtStatusBayar = findViewById(R.id.txt_stsbayardetail);
       txtStatusUji = findViewById(R.id.txt_stsujidetail);

       imgQrcode = findViewById(R.id.img_qrcode);
       btnCancel = findViewById(R.id.btn_cancel);
       coordinatorLayout = findViewById(R.id.coordinatorLayout);
       layoutPrint = findViewById(R.id.layout_print);
       frameLoading = findViewById(R.id.frame_loading);
       frameQrcode = findViewById(R.id.frame_qrcode);
       txtKeterangan = findViewById(R.id.txt_ket);
       txtPesanPembayaran = findViewById(R.id.txt_pesan_pembayaran);
       txtTglCreate = findViewById(R.id.txt_tglcreate);
       btnQrcode = findViewById(R.id.btn_qrcode);

       rowSsrd = findViewById(R.id.row_ssrd);
       rowNtpd = findViewById(R.id.row_ntpd);
       rowRetribusi = findViewById(R.id.row_retribusi);
       rowStatusBayar = findViewById(R.id.row_statusbayar);

       imgBarcode = findViewById(R.id.barcode);
       imgArrow = findViewById(R.id.img_arrow);
       imgTooltips = findViewById(R.id.img_tooltips);
        cardKeterangan = findViewById(R.id.card_keterangan);
       cardBooking = findViewById(R.id.card_booking);
       scrollView = findViewById(R.id.scrollView);

       // Hidden until the detail response arrives. getBookingDetail shows the row again for any
       // nsts_bayar value other than "0".
       rowNtpd.setVisibility(View.GONE);
       txtPeremajaan = findViewById(R.id.txt_peremajaan);
       cardPeremajaan = findViewById(R.id.card_peremajaan);
   }
    /**
     * Draws v into a PNG named after the text currently in txtNoUji, for example "B1234.png". The
     * file goes in the root of external storage, and the same path is then passed to MediaStore so
     * the image appears in the gallery. Failures only show a toast with the exception message.
     */
    private void saveImage(View v) {
        String dirpath = Environment.getExternalStorageDirectory().toString();
        File file = new File(dirpath, txtNoUji.getText().toString()+".png");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // For PNG the quality value 100 has no effect, because the format is lossless.
            getBitmapFromView(v).compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // Uses the file name as both the title and the description of the MediaStore entry.
            MediaStore.Images.Media.insertImage(this.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), file.getName());
            Toast.makeText(this, "Tersimpan di " + Environment.getExternalStorageDirectory().toString() + "/" + txtNoUji.getText().toString()+".png", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Toast.makeText(this, "Gagal menyimpan: " + e1.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Gagal menyimpan: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the rendered view to a fixed "booking.png" in the app's external cache, so each share
     * overwrites the previous file. It then offers the file through a chooser. Any exception is
     * only printed, and the user sees no message.
     */
    private void shareImage(View v) {
        Bitmap bitmap = getBitmapFromView(v);
        try {
            File file = new File(this.getExternalCacheDir(), "booking.png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            // Marks the file readable by everyone. The receiving app gets access through the
            // content URI and the read-permission flag set below.
            file.setReadable(true, false);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile throws IllegalArgumentException when the file is not under a path
            // configured for this provider authority. The catch below swallows that exception.
            Uri photoURI = FileProvider.getUriForFile(this, "id.lanmevel.booking.fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            intent.setType("image/png");
            startActivity(Intent.createChooser(intent, "Share dengan"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the bitmap to the view's current laid-out width and height. Before layout both are 0,
     * and createBitmap throws for a zero dimension.
     */
    private Bitmap getBitmapFromView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = v.getBackground();
        // Paints the view's background first, or white when it has none, so transparent areas of
        // the view do not come out transparent in the PNG.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return bitmap;
    }

    // Expands the card when it is collapsed, otherwise collapses it, rotating the arrow accordingly
    private void toggleCard(final View v, int valueBefore, final int valueAfter) {
        ExpandAnimator expandAnimator = new ExpandAnimator();
        // Compares the measured pixel height with valueAfter, the collapsed size. With
        // keteranganHeight 320, a card that is exactly 320 high expands; at any other height it
        // collapses back to 320.
        if (v.getHeight() == valueAfter) {
            expandAnimator.rotate(imgArrow, 0, 90);
            expandAnimator.expand(v, valueBefore);
            // Scrolls to the bottom of the scroll view as the card starts to expand.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } else {
            expandAnimator.rotate(imgArrow, 90, -90);
            expandAnimator.collapse(v, valueAfter);
        }
    }
    /**
     * Sends a form-encoded POST to "hapusbookingan" with nouji, nova and tglbooked. The click
     * handler in onCreate passes noUji, dateBooking and virtualAccount. A successful cancel shows
     * a dialog whose OK button closes this screen. A refused cancel shows the server's "pesan" and
     * keeps the screen open.
     */
    public void batalBooking(final String nouji, final String tglbooked, final String nova){
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiConfig.BASE_URL+"hapusbookingan", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Batal History Response: " + response);
                try {
                    // A literal "[]" body is treated as an empty result: the loader is hidden and
                    // nothing else happens.
                    if (response.equalsIgnoreCase("[]")){
                        frameLoading.setVisibility(View.INVISIBLE);
                    }else {
                        frameLoading.setVisibility(View.INVISIBLE);
                        JSONObject jObj = new JSONObject(response);
                        // getBoolean throws JSONException when "valid" is missing or is not a
                        // boolean. The catch at the end then only hides the loader.
                        Boolean valid = jObj.getBoolean("valid");
                        if (valid == true){
                            Boolean error = jObj.getBoolean("error");
                            if (error == false) {
                                new AlertDialog.Builder(HistoryDetailActivity.this).setTitle("Batal Berhasil")
                                        .setMessage(jObj.getString("pesan"))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .show();
                            }else if (error == true){
                                new AlertDialog.Builder(HistoryDetailActivity.this).setTitle("Batal Gagal")
                                        .setMessage(jObj.getString("pesan"))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }
                        }else {
                            Toast.makeText(HistoryDetailActivity.this,jObj.getString("message"),Toast.LENGTH_SHORT).show();
                            session.logoutUser();
                            Intent intent = new Intent(HistoryDetailActivity.this, LoginActivity.class);
                            intent.putExtra("ip",ip);
                            // CLEAR_TOP together with NEW_TASK puts LoginActivity on top of a
                            // cleared stack, and finish() removes this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    frameLoading.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Builds the Snackbar text. Without a network response, the error class picks the
                // text. With a response, the body must parse as JSON containing both "status" and
                // "message". Otherwise even a 404 falls through to "Unknown error". For example, a
                // 400 whose message is "Data kosong" becomes "Data kosong Check your inputs".
                String err;
                frameLoading.setVisibility(View.INVISIBLE);
                Log.e("TAG", "StoreLIst Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        err = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        err = "Failed to connect server";
                    } else
                        err = "Unknown error";
                } else {
                    // Decodes the body with the platform default charset.
                    String result = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", message);
                        if (response.statusCode == 404) {
                            err = "Resource not found";
                        } else if (response.statusCode == 401) {
                            err = message + " Please try again";
                        } else if (response.statusCode == 400) {
                            err = message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            err = message + " Something is getting wrong";
                        } else {
                            err = "Unknown error";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        err = "Unknown error";
                    }
                }
                Log.i("Error", err);
                error.printStackTrace();
                // The Snackbar stays until dismissed. The empty action only exists to give it an
                // OK button, and tapping an action dismisses a Snackbar.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, err, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });

                // Lets server messages wrap over up to five lines instead of being cut off.
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                snackbar.show();
                // Ends as GONE even though the listener started by setting INVISIBLE.
                frameLoading.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Joins the stored "header" and "token" values with one space. If either key is
                // missing from the map, the literal text "null" goes into the header.
                headers.put("Authorization", userDetails.get("header")+" "+userDetails.get("token"));
                return headers;
            }
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("nouji",nouji);
                params.put("nova",nova);
                params.put("tglbooked",tglbooked);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }
    /**
     * Encodes value as a 500×100 Code 39 barcode and copies the matrix into a bitmap one pixel at
     * a time. Bars are black and gaps are transparent, so the ImageView background shows through.
     * Encoding failures reach the caller as WriterException.
     */
    Bitmap generateBarcode(String value) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(value, BarcodeFormat.CODE_39, 500, 100);
        Bitmap bitmap = Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888);
        // Loops in column-major order with 500 × 100 = 50,000 setPixel calls. The QR version below
        // makes 250,000.
        for (int i = 0; i < 500; i++)
            for (int j = 0; j < 100; j++) {
                bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.TRANSPARENT);
            }
        return bitmap;
    }
    /**
     * Same pixel copy as generateBarcode, but as a 500×500 QR code.
     */
    Bitmap generateQrCode(String value) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(value, BarcodeFormat.QR_CODE, 500, 500);
        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 500; i++)
            for (int j = 0; j < 500; j++) {
                bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.TRANSPARENT);
            }
        return bitmap;
    }
    /**
     * Sends a GET to "getbookingdetail/" followed by nova, appended as a raw path segment. On
     * valid:true it stores the fields the button handlers need, fills every view, and draws the QR
     * code and barcode. Each getString and getBoolean throws when its key is missing. One absent
     * key therefore stops the fill at that point, leaving later views empty and the cancel button
     * hidden.
     */
    public void getBookingDetail() {
        StringRequest strReq = new StringRequest(Request.Method.GET, ApiConfig.BASE_URL+"getbookingdetail/"+nova, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Detail History Response: ");
                try {
                    if (response.equalsIgnoreCase("[]")){
                        frameLoading.setVisibility(View.INVISIBLE);
                    }else {
                        frameLoading.setVisibility(View.INVISIBLE);
                        JSONObject jObj = new JSONObject(response);
                        Boolean valid = jObj.getBoolean("valid");
                        if (valid == true){
                            // The later handlers depend on these values: noSsrd goes to
                            // generateQris, noUji goes to batalBooking, and nopol is forwarded to
                            // QrisActivity.
                            noUji = jObj.getString("nouji");
                            nopol = jObj.getString("nopol");
                            noSsrd = jObj.getString("no_ssrd1");
                            lokasiUji = jObj.getString("lokadmuji");
                            tglHabisUji = jObj.getString("tglhabisuji");
                            totalBayar = jObj.getString("tot_byr");
                            statusBayar = jObj.getString("status_bayar");
                            tglBooked = jObj.getString("tglbooked");
                            pesanKeterangan = jObj.getString("pesan_keterangan");
                            // With nsts_bayar "0", the booking number and NTPD row are hidden and
                            // the payment deadline message is shown. Any other value shows them
                            // and hides the message.
                            if (jObj.getString("nsts_bayar").equalsIgnoreCase("0")){
                                txtNoBooking.setVisibility(View.GONE);
                                rowNtpd.setVisibility(View.GONE);
                                txtPesanPembayaran.setVisibility(View.VISIBLE);
                            }else {
                                txtNoBooking.setVisibility(View.VISIBLE);
                                rowNtpd.setVisibility(View.VISIBLE);
                                txtPesanPembayaran.setVisibility(View.GONE);
                            }
                            // "retribusi_nol" is not "0", so the branch above first shows the NTPD
                            // row. This block then hides it again, together with the SSRD, fee and
                            // payment-status rows and the QRIS button.
                            if (jObj.getString("nsts_bayar").equalsIgnoreCase("retribusi_nol")){
                                rowSsrd.setVisibility(View.GONE);
                                rowNtpd.setVisibility(View.GONE);
                                rowRetribusi.setVisibility(View.GONE);
                                rowStatusBayar.setVisibility(View.GONE);
                                btnQrcode.setVisibility(View.GONE);
                            }
                            // teks_peremajaan is read in both branches, so the key must be present
                            // even when the card stays hidden.
                            wajibPeremajaan = jObj.getBoolean("wajib_peremajaan");
                            if(wajibPeremajaan){
                                cardPeremajaan.setVisibility(View.VISIBLE);
                                txtPeremajaan.setText(jObj.getString("teks_peremajaan"));
                            }else {
                                cardPeremajaan.setVisibility(View.GONE);
                                txtPeremajaan.setText(jObj.getString("teks_peremajaan"));
                            }
                            txtTglCreate.setText(jObj.getString("tglcreate"));
                            String template = getResources().getString(R.string.pesan_pembayaran);
                            // Fills the pesan_pembayaran resource template with the server's
                            // deadline as the format argument.
                            String pesanPembayaran = String.format(template, jObj.getString("deadline"));
                            txtPesanPembayaran.setText(pesanPembayaran);
                            txtNoBooking.setText(jObj.getString("nobooking"));
                            txtNama.setText(jObj.getString("nama"));
                            txtNoKtp.setText(jObj.getString("noktp"));
                            txtNtpd.setText(jObj.getString("no_ntpd1"));
                            txtNamaKtp.setText(jObj.getString("namaktp"));
                            txtNoUji.setText(noUji);
                            txtNopol.setText(nopol);
                            // txtNova shows noSsrd (from no_ssrd1), which is the same value the
                            // QRIS button later sends.
                            txtNova.setText(noSsrd);
                            txtKendaraan.setText(jObj.getString("subjenis"));
                            statusUji = jObj.getString("status_uji");
                            txtStatusUji.setText(statusUji);
                            txtTglHabis.setText(tglHabisUji);
                            // Shows the booked date and the arrival time on two lines, for example
                            // "tglbooked,\njam_datang".
                            txtTglUji.setText(tglBooked+",\n"+jObj.getString("jam_datang"));
                            txtRetribusi.setText(totalBayar);
                            txtLokasi.setText(lokasiUji);
                            txtKeterangan.setText(pesanKeterangan);
                            txtPenguji.setText(jObj.getString("penandatangan"));
                            txtStatusBayar.setText(statusBayar);
                            dateBooking = jObj.getString("datebooking");
                            virtualAccount = jObj.getString("virtual_account");

                            try {
                                // The QR payload is a fixed "UJIKIR*" line followed by the raw
                                // nouji. A WriterException only leaves the image unset.
                                Bitmap bitmap = generateQrCode("UJIKIR*\n"+jObj.getString("nouji"));
                                imgQrcode.setImageBitmap(bitmap);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            // A tap anywhere on the QR overlay hides it. The listener is
                            // registered again on every valid response.
                            frameQrcode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    frameQrcode.setVisibility(View.GONE);
                                }
                            });
                            try {
                                // The barcode encodes noUji as stored, with no prefix.
                                Bitmap bitmap = generateBarcode(noUji);
                                imgBarcode.setImageBitmap(bitmap);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            // The server decides whether cancelling is allowed. onCreate hides the
                            // button until this point.
                            if (jObj.getBoolean("cancel")){
                                btnCancel.setVisibility(View.VISIBLE);
                            }else {
                                btnCancel.setVisibility(View.GONE);
                            }
                        }else {
                            // Same session-ended handling as in batalBooking.
                            Toast.makeText(HistoryDetailActivity.this,jObj.getString("message"),Toast.LENGTH_SHORT).show();
                            session.logoutUser();
                            Intent intent = new Intent(HistoryDetailActivity.this, LoginActivity.class);
                            intent.putExtra("ip",ip);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    frameLoading.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String err;
                frameLoading.setVisibility(View.INVISIBLE);
                Log.e("TAG", "StoreLIst Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        err = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        err = "Failed to connect server";
                    } else
                        err = "Unknown error";
                } else {
                    String result = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", message);
                        if (response.statusCode == 404) {
                            err = "Resource not found";
                        } else if (response.statusCode == 401) {
                            err = message + " Please try again";
                        } else if (response.statusCode == 400) {
                            err = message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            err = message + " Something is getting wrong";
                        } else {
                            err = "Unknown error";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        err = "Unknown error";
                    }
                }
                Log.i("Error", err);
                error.printStackTrace();
                Snackbar snackbar = Snackbar.make(coordinatorLayout, err, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });

                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                snackbar.show();
                frameLoading.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // A GET has no parameters, so this request sends only the Authorization header.
                headers.put("Authorization", userDetails.get("header")+" "+userDetails.get("token"));
                return headers;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Sends a POST with no body to QRIS_URL + "create/" + vano. On success:true it opens
     * QrisActivity with the code, the assessment number, the image size and nopol. On
     * success:false it shows the server message in a Snackbar. The loader made visible by the QRIS
     * button is hidden again on every path.
     */
    public void generateQris(final String vano) {
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiConfig.QRIS_URL + "create/" + vano, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d("TAG_QRIS", "GENERATE QRIS PENETAPAN");
                try {
                    if (response.equalsIgnoreCase("[]")) {
                        frameLoading.setVisibility(View.INVISIBLE);
                    } else {
                        frameLoading.setVisibility(View.INVISIBLE);
                        JSONObject jObj = new JSONObject(response);
                        Log.d("RESPONE_QRIS", "GENERATE QRIS PENETAPAN :" + jObj);
                        qrisSuccess = jObj.getBoolean("success");
                        // "message" is read before the success check, so it must be present even
                        // on success. Otherwise JSONException ends handling with no screen change.
                        qrisMessage = jObj.getString("message");
                        if (qrisSuccess) {
                            qrisKode = jObj.getString("kode");
                            noPenetapan = jObj.getString("no_penetapan");
                            // isNull is also true for a missing key, so a reply without "panjang"
                            // or "lebar" uses a 540×540 size, as does an explicit null.
                            if (jObj.isNull("panjang") || jObj.isNull("lebar")) {
                                qrisPanjang = 540;
                                qrisLebar = 540;
                            } else {
                                qrisPanjang = jObj.getInt("panjang");
                                qrisLebar = jObj.getInt("lebar");
                            }
                            Intent intent = new Intent(HistoryDetailActivity.this, QrisActivity.class);
                            intent.putExtra("no_penetapan", noPenetapan);
                            intent.putExtra("kode", qrisKode);
                            intent.putExtra("panjang", qrisPanjang);
                            intent.putExtra("lebar", qrisLebar);
                            intent.putExtra("nopol", nopol);
                            // This screen stays on the back stack, so returning from QrisActivity
                            // lands here again.
                            startActivity(intent);
                        } else {
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, qrisMessage, Snackbar.LENGTH_INDEFINITE)
                                    .setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });
                            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setMaxLines(5);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    frameLoading.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String err;
                frameLoading.setVisibility(View.INVISIBLE);
                Log.e("TAG", "StoreLIst Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        err = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        err = "Failed to connect server";
                    } else
                        err = "Unknown error";
                } else {
                    String result = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", message);
                        if (response.statusCode == 404) {
                            err = "Resource not found";
                        } else if (response.statusCode == 401) {
                            err = message + " Please try again";
                        } else if (response.statusCode == 400) {
                            err = message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            err = message + " Something is getting wrong";
                        } else {
                            err = "Unknown error";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        err = "Unknown error";
                    }
                }
                Log.i("Error", err);
                error.printStackTrace();
                Snackbar snackbar = Snackbar.make(coordinatorLayout, err, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });

                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                snackbar.show();
                frameLoading.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", userDetails.get("header") + " " + userDetails.get("token"));
                return headers;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_qris");
    }
    /**
     * Order matters: the layout must be set before initViews, and session and userDetails must be
     * set before getBookingDetail queues a request whose headers read them. The activity must be
     * started with extras holding "nova". Without extras, getExtras() returns null and this method
     * throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Rincian Booking");
        session = new SessionManager(this);
        userDetails = session.getUserDetails();
        nova = getIntent().getExtras().getString("nova");
        // Hidden until the detail response sets "cancel" to true.
        btnCancel.setVisibility(View.GONE);
        getBookingDetail();
        btnQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the loader before the request. Every response and error path of
                // generateQris hides it again.
                frameLoading.setVisibility(View.VISIBLE);
                // noSsrd is only set once the detail response has arrived, so this sends whatever
                // that response stored.
                generateQris(noSsrd);
            }
        });
        // Takes the card's height from its XML layout params as the collapsed size that toggleCard
        // compares against.
        keteranganHeight = cardKeterangan.getLayoutParams().height;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(HistoryDetailActivity.this).setTitle("Info")
                        .setMessage("Yakin mau membatalkan pendaftaran ini?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends dateBooking as tglbooked and virtualAccount as the nova
                                // parameter, not the nova extra used to load this screen.
                                batalBooking(noUji,dateBooking,virtualAccount);
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
        cardKeterangan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the layout params does not re-measure the card right away. getHeight()
                // in toggleCard therefore still reports the height before this click.
                cardKeterangan.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                toggleCard(cardKeterangan, ViewGroup.LayoutParams.WRAP_CONTENT, keteranganHeight);
            }
        });
        imgTooltips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only attaches the tooltip text to the icon. The framework shows it on a later
                // long-press or hover.
                TooltipCompat.setTooltipText(v, "Kendaraan sudah melampaui batas masa pakai (10 tahun). Kendaraan wajib melakukan Peremajaan.");
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_history supplies the share and save items handled below.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three checks are separate ifs, not an else-if chain. Each id is tested, and the
        // super call always runs afterwards.
        int id = item.getItemId();
        if (id==android.R.id.home){
            finish();
        }if (id == R.id.share) {
            shareImage(layoutPrint);
        } if (id == R.id.save) {
            // When the check fails, nothing is saved here. Saving then happens only in
            // onRequestPermissionsResult, when request code 123 reports a grant.
            if (PermissionHelper.checkStoragePermission(HistoryDetailActivity.this)) {
                saveImage(layoutPrint);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 must match the request code used when storage permission was asked for. Like the
            // menu path, this one captures the printable layoutPrint.
            case 123: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(layoutPrint);
                }else {
                    Toast.makeText(HistoryDetailActivity.this, "Memerlukan Izin Media Penyimpanan",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

}
