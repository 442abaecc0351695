/*
 * Saves the referrer extra from an incoming broadcast into the app's private "Mypreference" store
 * under the key "referrer_id".
 */
package app.mirolix.stop.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class InstallReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences sharePreference = context.getSharedPreferences("Mypreference",
                Context.MODE_PRIVATE);

        // Null when the broadcast carries no "referrer" extra; SharedPreferences treats putString
        // with a null value as removing the key.
        String referrer = intent.getStringExtra("referrer");

        // commit writes synchronously before onReceive returns, so the value is on disk before the
        // receiver finishes.
        sharePreference.edit().putString("referrer_id", referrer).commit();
    }

}
