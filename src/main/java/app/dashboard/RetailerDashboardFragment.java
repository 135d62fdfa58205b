/*
 * Builds the retailer home screen: twelve service tiles in a grid plus a bottom navigation bar,
 * each leading either to a fragment placed in the host's content_frame with a back-stack entry or
 * to a separate activity. onCreateView inflates the layout, opens the session and wires both
 * listeners; onResume turns the parallel menuLabels and menuIcons arrays into RetailerGridItem
 * objects for a RetailerMenuAdapter. A tile's position is handed to openService, whose cases must
 * follow the label order. Some targets read static fields that are set here right before they are
 * created, such as StatementFragment.reportMode, DmtState and
 * RetailerRegisterFragment.prefilledMobile.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvedor.R;
import com.talvedor.Retailer.PayUPIActivity;
import com.talvedor.Retailer.PayUsingPgActivity;
import com.talvedor.dth_toll_free;

import java.util.ArrayList;

import app.retailer.DistributorPurchaseReportFragment;
import app.retailer.RetailerRegisterFragment;
import app.retailer.StatementFragment;

import app.zallara.BillPaymentFragment;
import app.zallara.ChangePinFragment;
import app.zallara.DmtFragment;
import app.zallara.DmtState;
import app.zallara.DthReversalFragment;
import app.zallara.ZallaRaFragment;
import app.zallara.ReceiptFragment;
import app.zallara.RechargeFragment;
import app.zallara.TransferFragment;

public class RetailerDashboardFragment extends Fragment {
    // Variables
    FrameLayout rootLayout;
    /**
     * A placeholder until the first onResume, which swaps in a freshly built list.
     */
    ArrayList<RetailerGridItem> menuItems = new ArrayList<>();
    GridView gridView;
    /**
     * Built in onCreateView; it supplies the DMT permission, contact details and mobile number
     * that the listeners and openService read.
     */
    SessionStore session;

    // Menu data
    String[] menuLabels = {
            "Mobile Recharge",
            "DTH Recharge",
            "Payment",
            "Transaction Report",
            "Add Money PG",
            "Add Money UPI",
            "Purchase Report",
            "DTH Reversal",
            "Toll Free",
            "Change PIN",
            "Profile",
            "Exit"
    };
    /**
     * Must match menuLabels in length and order. onResume reads menuIcons[i] for every label index, so a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    int[] menuIcons = {
            R.drawable.mblrecharge,
            R.drawable.dth,
            R.drawable.billpay,
            R.drawable.treport,
            R.drawable.pay,
            R.drawable.upi,
            R.drawable.preport,
            R.drawable.complain,
            R.drawable.tollfree,
            R.drawable.changepwd,
            R.drawable.profile,
            R.drawable.exit
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // convert XML to View
        rootLayout = (FrameLayout) inflater.inflate(
                R.layout.fragment_dashboard_retailer,
                container,
                false);

        // Create an instance of session
        session = new SessionStore(getContext());

        gridView = (GridView) rootLayout.findViewById(R.id.gridViewDashboard);
        // The click position goes straight to openService, so position 0 is "Mobile Recharge" and
        // 11 is "Exit" while the labels stay in this order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                openService(position);
            }
        });
        // Kept local because only the listener below uses it; the tapped item's id picks the
        // switch case.
        BottomNavigationView bottomNavigation = (BottomNavigationView)rootLayout.findViewById(R.id.bottom_navigation_menu);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each handled id swaps a new fragment into content_frame through the parent
                // fragment manager with a back-stack entry; any other id does nothing.
                switch (item.getItemId()) {
                    case R.id.bottomNavigationTransfer:
                        Fragment transferFragment = new TransferFragment();
                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, transferFragment)
                                .addToBackStack(null)
                                .commit();
                        break;
                    case R.id.bottomNavigationDMT:
                        // Only a stored value equal to "FALSE" blocks DMT; the dialog gives the
                        // account's contact name and mobile from the session.
                        if(session.getValue("DmtAllow").equals("FALSE")) {
                            DialogHelper.showDialog(getActivity(), "Unavailable", "This service is not activated in your Account to get Activated Please Contact " + session.getContactName() + "(" + session.getContactMobile() + ")");
                        }
                        else {
                            // Clearing the static sender and beneficiary first means the new
                            // DmtFragment does not start with the previous transfer's data.
                            DmtState.senderMobile = "";
                            DmtState.senderName = "";
                            DmtState.beneficiaryId = "";
                            Fragment dmtFragment = new DmtFragment();
                            // Unlike the other tabs this one fades in and is tagged and named
                            // "dmt_Home_Fragement", so other code can find it by tag or pop back
                            // to it by that name.
                            getParentFragmentManager().beginTransaction()
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                    .replace(R.id.content_frame, dmtFragment, "dmt_Home_Fragement")
                                    .addToBackStack("dmt_Home_Fragement").commit();
                        }
                        break;
                    case R.id.bottomNavigationReciept:
                        // Receipts are gated by the same DmtAllow value as money transfer.
                        if(session.getValue("DmtAllow").equals("FALSE")) {
                            DialogHelper.showDialog(getActivity(), "Unavailable", "This service is not activated in your Account to get Activated Please Contact " + session.getContactName() + "(" + session.getContactMobile() + ")");
                        }
                        else {
                            Fragment receiptFragment = new ReceiptFragment();
                            getParentFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, receiptFragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                        break;
                    case R.id.bottomNavigationStatement:
                        Fragment statement = new StatementFragment();
                        // Take the help of support manager
                        androidx.fragment.app.FragmentManager fragmentManager = getParentFragmentManager();
                        // Must be written before the transaction so the new StatementFragment sees
                        // mode "1"; the Transaction Report tile writes "0".
                        StatementFragment.reportMode = "1";
                        // Show the fragment in place of the dashboard
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, statement)
                                .addToBackStack(null)
                                .commit();
                        break;
                    case R.id.bottomNavigationSlab:
                        Fragment slab = new DmtSlabFragment();
                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, slab)
                                .addToBackStack(null)
                                .commit();
                        break;
                }
                // Returning true marks the item as selected, even when only the unavailable dialog
                // was shown.
                return true;
            }
        });
        return rootLayout;
    }

    @Override
    public void onResume() {
        // Rebuilding on each resume, for example after Back from a service screen, keeps the grid
        // in step with the arrays; 12 labels give 12 tiles.
        super.onResume();

        // Initialize the grid view
        menuItems = new ArrayList<>();
        for (int i = 0; i < menuLabels.length; i++) {
            RetailerGridItem gridItem = new RetailerGridItem();
            gridItem.setIcon(menuIcons[i]);
            gridItem.setLabel(menuLabels[i]);

            menuItems.add(gridItem);
        }

        RetailerMenuAdapter menuAdapter = new RetailerMenuAdapter(getActivity(), menuItems);

        // Attach the adapter
        if (getActivity() != null) {
            // The adapter is attached only while an activity is present.
            gridView.setAdapter(menuAdapter);
        }
    }

    /**
     * Maps a tile position to its target. Fragment cases are committed once at the end; cases 4, 5
     * and 8 start activities and leave fragment null, so no transaction follows, and case 11 exits
     * the app. Example: position 2 creates a BillPaymentFragment, which the block below places in
     * content_frame.
     */
    public void openService(int index) {
        Fragment fragment = null;

        Intent intent;
        switch (index) {
            case 0:
                fragment = new RechargeFragment();
                break;

            case 1:
                fragment = new ZallaRaFragment();
                break;

            case 2:
                fragment = new BillPaymentFragment();
                break;

            case 3:
                // Unlike the distributor dashboard, this case sets only the report mode and leaves
                // ReportParams and ReportUser as they are.
                StatementFragment.reportMode = "0";
                fragment = new StatementFragment();
                break;

            case 4:
                intent =new Intent(getActivity(), PayUsingPgActivity.class);
                // The same read and write URI grant flags go on the payment gateway, UPI and
                // toll-free intents.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                break;

            case 5:
                intent =new Intent(getActivity(), PayUPIActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                break;

            case 6:
                fragment = new DistributorPurchaseReportFragment();
                break;

            case 7:
                fragment = new DthReversalFragment();
                break;

            case 8:
                intent =new Intent(getActivity(), dth_toll_free.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                break;

            case 9:
                fragment = new ChangePinFragment();
                break;

            case 10:
                // The member's own mobile is copied into the register screen's static field before
                // that fragment is created, so it opens the member's record for update.
                RetailerRegisterFragment.prefilledMobile = session.getMobile();
                fragment = new RetailerRegisterFragment();
                break;

            case 11:
                // Exit kills this app's own process by its pid; finish on the activity is called
                // after that.
                android.os.Process.killProcess(android.os.Process.myPid());
                getActivity().finish();
                break;
        }

        // Only fragment cases reach this block; Back from the new screen returns to this grid.
        if (fragment != null) {
            // Take the help of support manager
            androidx.fragment.app.FragmentManager fragmentManager = getParentFragmentManager();
            // Use the instance of replace()
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Tile data: the label and drawable id taken from the same index of the two arrays.
     */
    class RetailerGridItem {
        String label;
        int icon;

        public int getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setLabel(String label) {
            this.label = label;
        }


    }

    /**
     * Caches the two child views so a recycled cell is refilled without new lookups.
     */
    class RetailerGridHolder {
        TextView labelView;
        ImageView iconView;
    }

    /**
     * Supplies the tile list to the GridView, inflating grid_itom only when no recycled cell is
     * available.
     */
    public class RetailerMenuAdapter extends BaseAdapter {
        Context context;
        ArrayList<RetailerGridItem> items;
        private LayoutInflater inflater;

        public RetailerMenuAdapter(Context context, ArrayList<RetailerGridItem> accountArray) {
            this.context = context;
            items = accountArray;

            // The inflater is fetched from the given context at construction, so the context must
            // be non-null.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the RetailerGridItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RetailerGridItem item = items.get(position);

            // Row ka view
            View gridView;
            RetailerGridHolder holder;

            // With no convertView a cell is inflated and its holder stored as the view's tag;
            // otherwise the holder is read back from the recycled cell's tag.
            if (convertView == null) {
                // View create karein
                holder = new RetailerGridHolder();
                gridView = inflater.inflate(R.layout.grid_itom, null);

                holder.labelView = (TextView) gridView.findViewById(R.id.textViewGridItom);
                holder.iconView = (ImageView) gridView.findViewById(R.id.imageViewGridItom);

                gridView.setTag(holder);
            } else {
                // View maujuda hai tag se retrieve karein
                holder = (RetailerGridHolder) convertView.getTag();
                gridView = convertView;
            }

            // View fill karein
            holder.labelView.setText("" + item.getLabel());
            // Label and icon are set on both paths because a recycled cell still shows its
            // previous tile.
            holder.iconView.setImageResource(item.getIcon());

            return gridView;
        }

    }
}
