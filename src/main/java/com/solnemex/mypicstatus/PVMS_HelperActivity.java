/*
 * Runs the storage permission flow for subclasses. checkPermission either calls permissionGranted
 * at once or requests the permission, and onRequestPermissionsResult routes the answer under
 * request code 1000. A denial calls hideViews, then shows an indefinite snackbar. The snackbar
 * either requests again, looping back through the same result handler, or opens this app's
 * settings page.
 */
package com.solnemex.mypicstatus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base screen that asks for the storage permission. Subclasses give the view the snackbars are
 * shown on, call checkPermission() and override permissionGranted() and hideViews().
 */
public class PVMS_HelperActivity extends AppCompatActivity {

    /**
     * Both request calls pass this one-element array, so grantResults[0] is the storage answer.
     */
    private final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Package-private and null until setView; getSnackbarView falls back to the content root.
     */
    View view;

    /**
     * The view the permission snackbars are attached to.
     */
    public void setView(View view) {
        this.view = view;
    }

    protected void checkPermission() {
        // When the permission is already held, permissionGranted runs inside this call, before
        // checkPermission returns.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            // Request code 1000 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 1000);
        }
    }

    /**
     * Reached only after a denial. Without a rationale the system will not ask again, so only the
     * settings screen can grant the permission.
     */
    private void requestPermission() {
        // After a denial this is true only while the system will still ask; once the user has
        // refused for good it is false.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRequestPermissionRationale();
        } else {
            showAppPermissionSettings();
        }
    }

    private View getSnackbarView() {
        if (view != null) {
            return view;
        }
        return findViewById(android.R.id.content);
    }

    private void showRequestPermissionRationale() {
        // The indefinite snackbar stays until its action is tapped or it is dismissed.
        Snackbar.make(getSnackbarView(), getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same code 1000, so the answer returns through
                        // onRequestPermissionsResult, and another denial shows a snackbar again.
                        ActivityCompat.requestPermissions(PVMS_HelperActivity.this, permissions, 1000);
                    }
                }).show();
    }

    private void showAppPermissionSettings() {
        Snackbar.make(getSnackbarView(), getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URI names this app's package, so the settings action opens its
                        // details page; NO_HISTORY keeps that page off the back stack once the
                        // user leaves it.
                        Uri uri = Uri.fromParts(getString(R.string.permission_package), getPackageName(), null);
                        Intent appSettingsIntent = new Intent();
                        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        appSettingsIntent.setData(uri);
                        startActivityForResult(appSettingsIntent, 1000);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored here.
        if (requestCode == 1000) {
            // An empty result means the request was interrupted and counts as a denial.
            if ((grantResults.length == 0) || (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                permissionDenied();
            } else {
                permissionGranted();
            }
        }
    }

    /**
     * Called once the storage permission is held. Subclasses start their loading here.
     */
    protected void permissionGranted() {
    }

    /**
     * Called when the permission is denied, before asking again. Subclasses hide what can't be
     * shown without it.
     */
    protected void hideViews() {
    }

    private void permissionDenied() {
        // Hiding runs first, so subclasses clear their views before the snackbar asks again.
        hideViews();
        requestPermission();
    }
}
