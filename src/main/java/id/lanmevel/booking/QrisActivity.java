/*
 * Builds a QR bitmap from a string in the intent extras and shows it under a toolbar, next to the
 * plate and assessment numbers. Every value is read once in onCreate, and the Up button closes the
 * screen.
 */
package id.lanmevel.booking;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Shows the QRIS code that HistoryDetailActivity.generateQris received ("kode") at "panjang" ×
 * "lebar" pixels, with the plate and assessment numbers.
 */
public class QrisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qris);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("QRIS");

        // Precondition: the starting intent carries all five extras; this line reads them without
        // a null check.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.txt_qris_nopol)).setText(extras.getString("nopol"));
        ((TextView) findViewById(R.id.txt_qris_penetapan)).setText(extras.getString("no_penetapan"));
        try {
            ((ImageView) findViewById(R.id.img_qris)).setImageBitmap(new BarcodeEncoder().encodeBitmap(
                    extras.getString("kode"), BarcodeFormat.QR_CODE, extras.getInt("panjang"), extras.getInt("lebar")));
        } catch (WriterException e) {
            // When encoding fails, the image stays empty but the two text fields are still filled.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen and goes back to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
