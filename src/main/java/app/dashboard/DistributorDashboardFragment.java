/*
 * Builds the distributor home screen: a grid of twelve service tiles and a bottom navigation bar,
 * each of which either swaps another fragment into the host's content_frame with a back-stack
 * entry or starts a separate activity. onCreateView inflates the layout, creates the session and
 * wires both click listeners; onResume then rebuilds the tile list from the parallel menuLabels
 * and menuIcons arrays and attaches a DistributorMenuAdapter. A tapped tile's grid position goes
 * to openService, whose switch cases must follow the label order. Several targets are configured
 * through static fields (StatementFragment.reportMode, ReportParams, ReportUser, DmtState) written
 * just before the fragment is created.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvedor.R;
import com.talvedor.Retailer.PayUPIActivity;
import com.talvedor.Retailer.PayUsingPgActivity;
import com.talvedor.dth_toll_free;

import java.util.ArrayList;

import app.retailer.BalanceTransferFragment;
import app.retailer.DistributorPurchaseReportFragment;
import app.retailer.ReportParams;
import app.retailer.ReportUser;
import app.retailer.StatementFragment;
import app.retailer.ViewRetailerFragment;

import app.zallara.ChangePinFragment;
import app.zallara.RechargeFragment;
import app.zallara.DmtFragment;
import app.zallara.DmtState;
import app.zallara.DthReversalFragment;
import app.zallara.ReceiptFragment;
import app.zallara.TransferFragment;

public class DistributorDashboardFragment extends Fragment {
    // Variables
    FrameLayout rootLayout;
    BottomNavigationView bottomNavigation;
    /**
     * Only a placeholder until the first onResume, which replaces it with a freshly built list
     * each time.
     */
    ArrayList<DistributorGridItem> menuItems = new ArrayList<>();
    GridView gridView;
    /**
     * Created in onCreateView from the fragment's context; the listeners and openService read the
     * member id, DMT permission and contact details from it.
     */
    SessionStore session;

    // Menu data
    String[] menuLabels = {
            "Bal Transfer",
            "Recharge",
            "View Retailer",
            "Transaction Report",
            "Add Money PG",
            "Add Money UPI",
            "DTH Reversal",
            "Purchase Report",
            "About",
            "Change PIN",
            "TollFree",
            "Exit"
    };
    /**
     * Must have exactly as many entries as menuLabels, in the same order. onResume loops over
     * menuLabels.length and reads menuIcons[i], so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    int[] menuIcons = {
            R.drawable.balancetrans,
            R.drawable.recharge,
            R.drawable.member,
            R.drawable.treport,
            R.drawable.pay,
            R.drawable.upi,
            R.drawable.complain,
            R.drawable.preport,
            R.drawable.logo,
            R.drawable.changepwd,
            R.drawable.tollfree,
            R.drawable.exit
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // convert XML to View
        rootLayout = (FrameLayout) inflater.inflate(
                R.layout.fragment_dashboad_dist,
                container,
                false);
        // Looked up in this fragment's own layout; the id of the tapped menu item decides which
        // switch case in the listener below runs.
        bottomNavigation = (BottomNavigationView)rootLayout.findViewById(R.id.bottom_navigation_menu);

        // Create an instance of session
        session = new SessionStore(getContext());

        // Tile clicks pass the adapter position straight to openService, so position 0 is "Bal
        // Transfer" and 11 is "Exit" as long as the labels keep their order.
        gridView = (GridView) rootLayout.findViewById(R.id.gridViewDashboard);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                openService(position);
            }
        });
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every handled id replaces the dashboard in content_frame through the parent
                // fragment manager and adds a back-stack entry, so Back returns here; any other id
                // matches no case and nothing happens.
                switch (item.getItemId()) {
                    case R.id.bottomNavigationTransfer:
                        Fragment transferFragment = new TransferFragment();
                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, transferFragment)
                                .addToBackStack(null)
                                .commit();
                        break;
                    case R.id.bottomNavigationDMT:
                        // Only the exact stored string "FALSE" blocks the service; any other value
                        // opens it. The dialog names the contact from the session so the user
                        // knows whom to ask.
                        if(session.getValue("DmtAllow").equals("FALSE")) {
                            DialogHelper.showDialog(getActivity(), "Unavailable", "This service is not activated in your Account to get Activated Please Contact " + session.getContactName() + "(" + session.getContactMobile() + ")");
                        }
                        else {
                            // The static sender and beneficiary are cleared before the new
                            // DmtFragment is made, so it starts empty rather than with the
                            // previous transfer's data.
                            DmtState.senderMobile = "";
                            DmtState.senderName = "";
                            DmtState.beneficiaryId = "";
                            Fragment dmtFragment = new DmtFragment();
                            // Tagging the fragment "dmt" and naming the back-stack entry "dmt"
                            // lets other code find it by tag or pop back to it by name.
                            getParentFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, dmtFragment, "dmt")
                                    .addToBackStack("dmt")
                                    .commit();
                        }
                        break;
                    case R.id.bottomNavigationReciept:
                        // Receipts sit behind the same DmtAllow check as money transfer.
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
                        // Written before the transaction runs, so the new StatementFragment sees
                        // mode "1"; the grid's Transaction Report tile writes "0" instead.
                        StatementFragment.reportMode = "1";
                        // Use the instance of replace()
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
                // Returning true marks the tapped item as selected, including the blocked DMT
                // cases that only show a dialog.
                return true;
            }
        });
        return rootLayout;
    }

    @Override
    public void onResume() {
        // The tile list and adapter are rebuilt on every resume, for example after Back from a
        // service screen, so the grid always reflects the two arrays; 12 labels give 12 tiles.
        super.onResume();

        // Initialize the grid view
        menuItems = new ArrayList<>();
        for (int i = 0; i < menuLabels.length; i++) {
            DistributorGridItem gridItem = new DistributorGridItem();
            gridItem.setIcon(menuIcons[i]);
            gridItem.setLabel(menuLabels[i]);

            menuItems.add(gridItem);
        }

        DistributorMenuAdapter menuAdapter = new DistributorMenuAdapter(getActivity(), menuItems);

        // Attach the adapter
        if (getActivity() != null) {
            // The adapter is attached only while the fragment still has an activity.
            gridView.setAdapter(menuAdapter);
        }
    }

    /**
     * Maps a grid position to its target. Cases that set fragment are committed together at the
     * end; cases 4, 5 and 10 start an activity and leave fragment null, so no transaction follows.
     * Example: position 9 creates a ChangePinFragment, which the block at the bottom swaps into
     * content_frame.
     */
    public void openService(int index) {
        Fragment fragment = null;

        Intent intent;
        switch (index) {
            case 0:
                fragment = new BalanceTransferFragment();
                break;

            case 1:
                fragment = new RechargeFragment();
                break;

            case 2:
                // The logged-in member's id is written into the static report holders before the
                // retailer list screen is created.
                ReportParams.memberId = session.getMemberId();
                ReportUser.memberId = session.getMemberId();
                ReportParams.memberId = session.getMemberId();
                fragment = new ViewRetailerFragment();
                break;

            case 3:
                // Clearing both dates and setting mode "0" before creating the statement screen
                // gives it an empty date range for the current member instead of values left by an
                // earlier report.
                ReportParams.fromDate = "";
                ReportParams.toDate = "";
                ReportParams.memberId = session.getMemberId();
                ReportUser.memberId = session.getMemberId();
                ReportParams.memberId = session.getMemberId();
                StatementFragment.reportMode = "0";
                fragment = new StatementFragment();
                break;

            case 4:
                intent =new Intent(getActivity(), PayUsingPgActivity.class);
                // The same read and write URI grant flags are added to the payment gateway, UPI
                // and toll-free intents in this switch.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                break;

            case 5:
                intent =new Intent(getActivity(), PayUPIActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                break;

            case 6:
                fragment = new DthReversalFragment();
                break;

            case 7:
                fragment = new DistributorPurchaseReportFragment();
                break;

            case 8:
                fragment = new AboutFragment();
                break;

            case 9:
                fragment = new ChangePinFragment();
                break;

            case 10:
                intent =new Intent(getActivity(), dth_toll_free.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                break;

            case 11:
                // Exit ends the app's own process by its pid; finish on the activity is called
                // after that.
                android.os.Process.killProcess(android.os.Process.myPid());
                getActivity().finish();
                break;
        }

        // Only fragment cases reach this block; each new screen replaces the dashboard with a
        // back-stack entry so Back returns to the grid.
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
     * One tile's data: the label from menuLabels and the drawable resource id from menuIcons at
     * the same index.
     */
    class DistributorGridItem {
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
     * Holds a tile's two child views so a recycled cell can be refilled without new findViewById
     * lookups.
     */
    class DistributorGridHolder {
        TextView labelView;
        ImageView iconView;
    }

    /**
     * Feeds the tile list to the GridView, inflating grid_itom for new cells and reusing recycled
     * ones.
     */
    public class DistributorMenuAdapter extends BaseAdapter {
        Context context;
        ArrayList<DistributorGridItem> items;
        private LayoutInflater inflater;

        public DistributorMenuAdapter(Context context, ArrayList<DistributorGridItem> accountArray) {
            this.context = context;
            items = accountArray;

            // The inflater is fetched once from the given context, so that context must be
            // non-null when the adapter is built.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the DistributorGridItem; code that needs the item
            // reads items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DistributorGridItem item = items.get(position);

            // Row ka view
            View gridView;
            DistributorGridHolder holder;

            // A null convertView means no recycled cell is available, so one is inflated and its
            // holder stored as the view's tag; otherwise the holder is read back from the tag.
            if (convertView == null) {
                // View create karein
                holder = new DistributorGridHolder();
                gridView = inflater.inflate(R.layout.grid_itom, null);

                holder.labelView = (TextView) gridView.findViewById(R.id.textViewGridItom);
                holder.iconView = (ImageView) gridView.findViewById(R.id.imageViewGridItom);

                gridView.setTag(holder);
            } else {
                // View maujuda hai tag se retrieve karein
                holder = (DistributorGridHolder) convertView.getTag();
                gridView = convertView;
            }

            // View fill karein
            holder.labelView.setText("" + item.getLabel());
            // Label and icon are set on both paths, because a recycled cell still shows the tile
            // it displayed last.
            holder.iconView.setImageResource(item.getIcon());

            return gridView;
        }

    }
}
