/*
 * Builds launcher shortcuts that each dial a fixed code, and handles those shortcuts when they are
 * tapped. When launched with ACTION_CREATE_SHORTCUT, it shows a chooser layout. The chooser's
 * button handlers call createShortcut to hand a result intent back to the launcher, then finish.
 * When launched any other way, it takes a key from the action or from the "action_key" extra,
 * places the matching call and finishes at once. The keys written by createShortcut are the
 * strings onCreate switches on, so the two switches must stay in step.
 */
package com.jalveza.etk.Views.Widgets;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalveza.etk.R;

/**
 * An activity that handles shortcut creation, eg users tapping to add or
 * configure a launcher shortcut.
 */
public class ShortcutsManager extends AppCompatActivity {
    /** Sets the result intent that creates a launcher shortcut for the given key. */
    private void createShortcut(String dialString) {

        // The shortcut points back at this same activity with ACTION_MAIN. That is how onCreate
        // later tells a shortcut tap apart from a creation request, and knows to read
        // "action_key".
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(this, getClass().getName());
        shortcutIntent.putExtra("action_key", dialString);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        Intent.ShortcutIconResource iconResource;

        // Only the label and icon vary by key. An unlisted key such as "min" keeps its own text as
        // the label and gets the app's launcher icon.
        switch (dialString) {
            case "saldo":
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "saldo");
                iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher_list_item1);
                break;

            case "bono":
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "bono");
                iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher_list_item2);
                break;

            case "dato":
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "dato");
                iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher_list_item3);
                break;

            case "voz":
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "voz");
                iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher_list_item4);
                break;

            case "sms":
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "sms");
                iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher_list_item5);
                break;

            default:
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, dialString);
                iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
                break;
        }

        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // The icon is also sent as a bitmap. getIdentifier turns the fully qualified name held in
        // iconResource back into a resource id, which BitmapFactory then decodes.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconResource.resourceName, null, null)));
        setResult(RESULT_OK, intent);
    }

    public void bono(View view) {
        createShortcut("bono");
        // The result set by createShortcut reaches the launcher only once the activity finishes,
        // so finish must follow it.
        this.finish();
    }

    public void dato(View view) {
        createShortcut("dato");
        this.finish();
    }

    /**
     * This is the chooser's cancel handler, and it has the android:onClick signature. It is an
     * overload beside Activity.finish(), which it calls.
     */
    public void finish(View view) {
        setResult(RESULT_CANCELED); //Tells the launcher we canceled out
        finish();
    }

    public void min(View view) {
        createShortcut("min");
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            // The user has selected the activity shortcut from the launcher
            /* Display the UI for this activity, which lets the user
             * create one or more shortcuts.*/
            setContentView(R.layout.launcher_shortcut_creator);
        } else {
            //make a phone call if ther shortcut clicked.
            String dialString = getIntent().getAction();

            // A tap on a shortcut built here arrives as ACTION_MAIN, so the key is in the extra.
            // With any other action, the action string itself is used as the key.
            if (Intent.ACTION_MAIN.equals(dialString)) {
                dialString = getIntent().getStringExtra("action_key");
            }

            Intent intent;

            // "saldo" shares the default branch. Any unmatched key, for example "min" from the min
            // handler, dials the same code as "saldo".
            switch (dialString) {
                case "saldo":
                default:
                    intent = new Intent(Intent.ACTION_CALL);
                    // Uri.encode turns "#" into "%23". Left raw, the "#" would be read as the
                    // start of a URI fragment and drop out of the number. ACTION_CALL places the
                    // call without a dialer step, which needs the CALL_PHONE permission.
                    intent.setData(Uri.parse("tel:" + "*222" + Uri.encode("#")));
                    break;

                case "bono":
                    intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + "*222*266" + Uri.encode("#")));
                    break;

                case "dato":
                    intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + "*222*328" + Uri.encode("#")));
                    break;

                case "voz":
                    intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + "*222*869" + Uri.encode("#")));
                    break;

                case "sms":
                    intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + "*222*767" + Uri.encode("#")));
                    break;
            }

            if (intent != null) {
                startActivity(intent);
            }

            //done because shortcut were started.
            this.finish();
        }
    }

    /**
     * This handler and the ones below follow the same pattern as bono: store the result for their
     * key, then finish.
     */
    public void saldo(View view) {
        createShortcut("saldo");
        this.finish();
    }

    public void sms(View view) {
        createShortcut("sms");
        this.finish();
    }

    public void voz(View view) {
        createShortcut("voz");
        this.finish();
    }

}
// end ShortcutsManager
