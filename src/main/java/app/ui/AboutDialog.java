package app.ui;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Class that displays the '<i>About</i>' dialog.
 *
 */
public class AboutDialog extends DialogFragment {

    /*
     * The View for this dialog
     */
    private View rootView;

    /*
     * The screen name for the analytics tracker.
     */
    private String screenName;

    /**
     * Creates the dialog.
     */
    public AboutDialog() {

        /* Get the screen name for this dialog. */
        screenName = AboutDialog.class.getSimpleName();
    }

    /**
     * Creates a new instance of the 'About' dialog.
     *
     * @return A new instance of {@link AboutDialog}.
     */
    public static AboutDialog newInstance() {
        return new AboutDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Inflate the view.
         */
        this.rootView = inflater.inflate(R.layout.about, container, false);
        // Starts empty so the version text can still be formatted if the package lookup fails.
        String versionNumber = "";
        /* Load up the TextView and set the version numbers. */
        final TextView textView = (TextView) this.rootView.findViewById(R.id.version);

        // If the package is not found, the version is shown blank.
        try {
            /* Get the version name. */
            versionNumber = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        /* Update the version number text in the TextView. */
        versionNumber = String.format(getResources().getString(R.string.version), versionNumber);

        /* Get the device's android ID */
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String subInfo = "";
        // Types 2 and 3 both show the annual message; unknown values show no subscription line.
        switch (RegisterActivity.licenseType) {
            case 0 :
                subInfo = "No Active Subscription Found.";
                break;
            case 1 :
                subInfo = "Active Monthly Subscription.";
                break;
            case 2 :
                subInfo = "Active Annual Subscription.";
                break;
            case 3 :
                subInfo = "Active Annual Subscription.";
                break;
            default :
                break;
        }
        // The cancellation notice shows only when resultCode is 1. The order number shows only
        // when accountId has more than one character; accountId must not be null.
        textView.setText(versionNumber + "\n\n" + subInfo + (RegisterActivity.resultCode == 1 ? " A cancelled subscription has been found, please check the card status on your ggogle account has not expired." : "") + ((RegisterActivity.accountId.length() > 1) ? "\n\n Order Number: " + RegisterActivity.accountId : ""));

        /*
         * Setup the dismiss and register buttons.
         */
        Button btn = (Button) this.rootView.findViewById(R.id.ok);
        // OK dismisses the dialog; the sendDebug button gets RegisterClickListener.
        btn.setOnClickListener(new DismissClickListener(this));
        btn = (Button) this.rootView.findViewById(R.id.sendDebug);
        btn.setOnClickListener(new RegisterClickListener(this));

        /* Return the view. */
        return this.rootView;
    }

    /**
     * A screen view is sent each time the dialog starts, under the class's simple name.
     */
    @Override
    public void onStart() {
        super.onStart();

        /* Get and initialise the tracker for analytics.*/
        final Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerId.APP_TRACKER);

        /* Set the screen name for analytics tracking.*/
        t.setScreenName(this.screenName);

        /* Send view to Analytics. */
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The title is set again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        /* Set the title. */
        getDialog().setTitle(R.string.about);
    }

}
