/*
 * Builds the settings page from its layout and wires two rows, about-us and privacy policy, so
 * that each one opens its own activity. The fragment's activity is the context of both intents.
 * The fragment keeps no state, so the listeners are set anew each time the view is created.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calleto.Activity.AboutUsActivity;
import com.calleto.Activity.PrivacyPolicyActivity;
import com.calleto.R;

/**
 * The settings page: about the app and the privacy policy.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The false argument leaves attaching the view to the fragment manager, which adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        rootView.findViewById(R.id.settings_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });
        rootView.findViewById(R.id.settings_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
            }
        });
        return rootView;
    }
}
