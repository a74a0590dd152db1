package examples;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.presage.actions.AddAdShortcut;
import io.presage.helper.Permissions;
import io.presage.new_.KyoKusanagi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Turns an "add ad shortcut" action's JSON, and a JSON that is no action, into AddAdShortcuts. */
@RunWith(RobolectricTestRunner.class)
public class PresageShortcutExample {
    @Test
    public void run() {
        // Registering the adapter for AddAdShortcut sends fromJson for that type through
        // KyoKusanagi.
        Gson gson = new GsonBuilder().registerTypeAdapter(AddAdShortcut.class,
                new KyoKusanagi(RuntimeEnvironment.getApplication(), new Permissions())).create();
        // One JSON object holding an ad, and one bare string that is no object at all.
        for (String json : new String[] {"{\"ad\": {}}", "\"no action\""}) {
            AddAdShortcut shortcut = gson.fromJson(json, AddAdShortcut.class);
            System.out.println("KyoKusanagi: " + json + " -> AddAdShortcut holding " + shortcut.getAd());
        }
    }
}
