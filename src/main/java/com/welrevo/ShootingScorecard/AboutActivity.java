/*
 * Builds the About screen. onCreate puts the installed version name into the about_version view.
 * changeLogClick shows a dialog whose text readChangeLog loads from a raw resource. privacyClick
 * opens PrivacyActivity. Both click methods are public and take the clicked View, which is the
 * shape a click handler needs.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * About screen: the version, the change log dialog and the privacy policy.
 */
public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Shows the installed version name, as the main menu does.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView versionString = (TextView) findViewById(R.id.about_version);
            versionString.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, only the stack trace is printed and the version view
            // keeps whatever text the layout gave it.
            e.printStackTrace();
        }
    }

    public void changeLogClick(View view) {
        final AlertDialog.Builder changeLogDialog = new AlertDialog.Builder(this);

        changeLogDialog.setTitle(R.string.about_changelog_button_text);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing the root view as the parent lets the layout's parameters resolve, and false
        // leaves the view unattached, because the dialog takes it through setView.
        final View textEntryView = inflater.inflate(
                R.layout.change_log,
                (ViewGroup) findViewById(android.R.id.content).getRootView(),
                false);

        TextView changeLog = (TextView) textEntryView.findViewById(R.id.change_log_text);
        // The raw resource is read again on the UI thread on each click.
        changeLog.setText(readChangeLog());

        changeLogDialog.setView(textEntryView);

        changeLogDialog.show();
    }

    public void privacyClick(View view) {
        Intent privacyIntent = new Intent(this, PrivacyActivity.class);
        startActivity(privacyIntent);
    }

    private String readChangeLog() {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            InputStream in = getResources().openRawResource(R.raw.change_log);
            byte[] buffer = new byte[1024];
            // The loop appends up to 1024 bytes per pass and stops when read returns -1 at the end
            // of the stream.
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                text.write(buffer, 0, read);
            }
            in.close();
        } catch (IOException e) {
            // On an IOException the bytes read so far are still returned, so the dialog may show
            // partial or empty text.
            e.printStackTrace();
        }
        // toString decodes the collected bytes with the platform default charset.
        return text.toString();
    }
}
