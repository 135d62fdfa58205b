/*
 * Shows the company's contact details on the About screen. The view is returned at once with no
 * text, and the AboutUs reply fills it in when it arrives.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvedor.DashboardActivity;
import com.talvedor.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.zallara.Requests;

/** The company's contact, as the server's AboutUs gives it. */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is itself the TextView, so the inflated view is cast and returned as
        // the whole screen.
        TextView aboutView = (TextView) inflater.inflate(R.layout.fragment_about, container, false);
        DashboardActivity.toolbar.setTitle("About");
        Requests.post(getActivity(), "AboutUs", new HashMap<>(), response -> {
            // The reply is a JSON array and only its first object is read; a missing field makes
            // getString throw rather than print a blank.
            JSONObject about = new JSONArray(response.trim()).getJSONObject(0);
            aboutView.setText(about.getString("CompanyName") + "\n\nMobile : " + about.getString("Mobile")
                    + "\nWhatsApp : " + about.getString("WhatsApp") + "\nEmail : " + about.getString("Email")
                    + "\nAddress : " + about.getString("Address"));
        });
        return aboutView;
    }
}
