/*
 * Shows the lookup fragment behind a navigation drawer and sends drawer taps to the other screens.
 * onCreate checks the session first; with no login it hands off to the login screen and returns
 * before any view is set. Otherwise it wires the toolbar toggle, fills the drawer list with this
 * activity as its click listener, and on a fresh start puts the search fragment in the content
 * frame. onItemClick turns the tapped row's position into a screen change or a logout.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.inspection.IdentSearchFragment;
import helper.SessionManager;
import model.DrawerItem;
import model.ItemClickListener;
import ui.adapter.DrawerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Main page: the vehicle lookup as content and a drawer menu leading to every other screen.
 */
public class MainPageActivity extends AppCompatActivity implements ItemClickListener {

    /**
     * Set only once the session check passes, so it stays null on the path that goes straight to
     * login.
     */
    DrawerLayout drawerLayout;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        // Returning here skips setContentView and all wiring; the activity finishes inside
        // openLogin.
        if (!session.isLoggedIn()) {
            openLogin();
            return;
        }
        setContentView(R.layout.activity_main_page);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar indicator match the drawer's current open or closed state.
        toggle.syncState();

        // The row order is the position order read in onItemClick; row 0 (the search shown here)
        // only closes the drawer.
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem("Booking Uji", R.drawable.ic_menu_booking));
        items.add(new DrawerItem("Riwayat Booking", R.drawable.ic_menu_history));
        items.add(new DrawerItem("Data Uji", R.drawable.ic_menu_uji));
        items.add(new DrawerItem("Data Pembayaran", R.drawable.ic_menu_bayar));
        items.add(new DrawerItem("Info Lokasi", R.drawable.ic_menu_lokasi));
        items.add(new DrawerItem("Keluar", R.drawable.ic_menu_keluar));
        DrawerAdapter adapter = new DrawerAdapter(this, items);
        // This activity receives row taps, so the position passed to onItemClick is the row's
        // index in items.
        adapter.setOnItemClickListener(this);
        RecyclerView menu = findViewById(R.id.recycler_drawer);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.setAdapter(adapter);

        // On re-creation the fragment manager restores the search itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, IdentSearchFragment.newInstance("", false)).commit();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Runs for every row. Positions with no case, such as 0 or anything above 5, do nothing
        // after this.
        drawerLayout.closeDrawers();
        switch (position) {
            case 1: startActivity(new Intent(this, HistoryActivity.class)); break;
            case 2: startActivity(new Intent(this, DataUjiActivity.class)); break;
            case 3: startActivity(new Intent(this, DataPembayaranActivity.class)); break;
            case 4: startActivity(new Intent(this, InfoLokasiActivity.class)); break;
            case 5:
                // The session is cleared before leaving, through the same path onCreate takes when
                // there is no login.
                session.logoutUser();
                openLogin();
                break;
        }
    }

    /**
     * CLEAR_TOP and NEW_TASK start login as the front of the task, and finish removes this page,
     * so Back from login does not come here.
     */
    private void openLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
}
