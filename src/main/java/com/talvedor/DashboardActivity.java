/*
 * Builds the member's home screen and routes its menu. onCreate sets the layout and publishes the
 * toolbar through the static field that hosted fragments retitle. It then places the retailer
 * dashboard when the stored member type is "Retailer" in any letter case, and the distributor
 * dashboard otherwise. The menu items start Add Money, the UPI gateway or the terms screen.
 */
package com.talvedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talvedor.Retailer.AddMoneyActivity;
import com.talvedor.Retailer.PayUPIActivityPaytm;

import app.dashboard.DistributorDashboardFragment;
import app.dashboard.RetailerDashboardFragment;
import app.dashboard.SessionStore;

/**
 * The signed-in member's home: the retailer's or the distributor's dashboard, by the member type
 * the Login refresh stored. Its toolbar is the one the hosted screens title, its content_frame
 * holds them, and its menu opens Add Money, the UPI gateway and the terms.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before the first fragment transaction, so fragments that set a title in
     * onCreateView find this activity's toolbar.
     */
    public static Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        boolean retailer = new SessionStore(this).getMemberType().equalsIgnoreCase("Retailer");
        setTitle(retailer ? "Retailer Dashboard" : "Distributor Dashboard");
        // On recreation the fragment manager restores content_frame by itself; adding the
        // dashboard again would place a second one over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, retailer ? new RetailerDashboardFragment() : new DistributorDashboardFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuAddMoney) {
            startActivity(new Intent(this, AddMoneyActivity.class));
        } else if (id == R.id.menuUpiGateway) {
            startActivity(new Intent(this, PayUPIActivityPaytm.class));
        } else if (id == R.id.menuTerms) {
            startActivity(new Intent(this, termsContiditionActivity.class));
        }
        // Even after starting a screen, the call still falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
