package fun.tooling;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * The program's own small helpers: WeChat presence, the accessibility service, the licence.
 */
public final class Helpers {
    /**
     * Whether WeChat is installed.
     */
    public static boolean isWeChatInstalled(IWXAPI api) {
        return api.isWXAppInstalled();
    }

    /**
     * Whether accessibility is on and this app's service is among the enabled services. The
     * setting lists flattened component names separated by ':'.
     */
    public static boolean isAccessibilityServiceEnabled(Context ctx, Class<?> service) {
        if (Settings.Secure.getInt(ctx.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String services = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) {
            return false;
        }
        ComponentName component = new ComponentName(ctx, service);
        for (String name : services.split(":")) {
            if (component.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the user to enable the accessibility service; OK opens the accessibility settings.
     */
    public static void askToEnableAccessibility(final Context ctx) {
        new AlertDialog.Builder(ctx)
                .setMessage(R.string.enable_accessibility)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shows the licence agreement. With cancelable false only OK closes it.
     */
    public static void showEula(Context ctx, boolean cancelable) {
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.eula)
                .setMessage(R.string.eula_text)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(cancelable)
                .show();
    }
}
