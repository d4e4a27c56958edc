/*
 * Static helpers that an activity calls to place a fragment into a container and to ask the user
 * about location and storage access. None of them keeps state; each call builds its own
 * transaction, dialog or permission request. Results come back to the activity, not here.
 * Permission requests use code 125 for fine location and 124 for storage, and they arrive in the
 * activity's onRequestPermissionsResult. The location settings screen uses code 11122, which
 * arrives in onActivityResult.
 */
package ru.zenvolia.bus70;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class FragmentUtil {
    public static void showFragment(@NonNull FragmentActivity activity,
        @IdRes int fragmentId, @NonNull Fragment fragment) {
        // Replaces only when the container holds no fragment, so repeated calls keep the first
        // fragment shown. A fragment that is being removed or is detached is not added at all.
        if (activity.getSupportFragmentManager().findFragmentById(fragmentId) == null) {
            if (fragment.isRemoving() || fragment.isDetached()) {
                return;
            }
            try {
                // commitAllowingStateLoss lets the commit run even after the activity has saved
                // its state, where commit would throw; such a change can be lost if the activity
                // is later restored. Any exception is printed and swallowed, and the container
                // stays empty.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(fragmentId, fragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void requestGPSPermission(final FragmentActivity activity) {
        // This is true when the user denied the permission before without asking not to be asked
        // again. In that case a dialog explains the reason, and the request goes out only when
        // Продолжить is pressed; the dialog has no other button, so dismissing it sends nothing.
        // In every other case the request is sent at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Местоположение на карте");
            alertDialog.setMessage("Для определения Вашего местоположения на карте необходимо" +
                    " разрешить доступ к геолокации.");
            alertDialog.setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity,
                            new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                            125);
                }
            });
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    125);
        }
    }

    public static void requestGPSWorking(FragmentActivity activity) {
        // Same dialog with no cancel callback.
        requestGPSWorking(activity, null);
    }

    public static void requestGPSWorking(final FragmentActivity activity, final View.OnClickListener onCancel) {
        // Offers to open the system location source settings. Only the Cancel button runs
        // onCancel, and it passes a null view, so the listener must not rely on its argument.
        // Dismissing the dialog with back runs neither button.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Местоположение на карте");
        alertDialog.setMessage("Для определения Вашего местоположения на карте необходимо" +
                " включить геолокацию. Вы хотите перейти в окно настроек?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent, 11122);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (onCancel != null)
                    onCancel.onClick(null);
            }
        });
        alertDialog.show();
    }

    public static void requestStoragePermission(Activity activity) {
        // Requests WRITE_EXTERNAL_STORAGE with code 124 on either branch, and no explanation
        // dialog is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    124);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    124);
        }
    }
}
