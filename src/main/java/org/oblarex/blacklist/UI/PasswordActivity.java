/*
 * Shows a four-digit keypad screen that either sets a new password in two steps or checks the
 * stored one before opening BlockerActivity, depending on the "action" extra. "setPassword"
 * accepts four characters and restarts this activity with "confirmPassword" and the candidate in
 * "newPassword", and a matching second entry is saved under "password" in SettingsHandler. Any
 * other action checks the entry against that saved value and starts BlockerActivity with "auth"
 * set to true. All keypad buttons share one click handler, attached by walking the layout, and the
 * display field takes input only from them.
 */
package org.oblarex.blacklist.UI;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.oblarex.blacklist.R;

public class PasswordActivity extends Activity {

    /**
     * Empty unless the starting intent has extras; if extras exist without this key it becomes
     * null, which matches neither mode and so falls through to password checking.
     */
    String action = "";
    String newPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action");
            newPassword =  extras.getString("newPassword");
        }
        initialiseActionBar();
        initializeListeners();
        setButtonColors();
    }

    /**
     * LightingColorFilter multiplies each background by the first colour and adds holo green dark,
     * so Enter, Delete and Clear each get a different tint.
     */
    private void setButtonColors() {
        findViewById(R.id.btnEnter).getBackground()
                .setColorFilter(new LightingColorFilter(0xFF00FF00, getResources().getColor(android.R.color.holo_green_dark)));
        findViewById(R.id.btnDelete).getBackground()
                .setColorFilter(new LightingColorFilter(0xFFFFFF00, getResources().getColor(android.R.color.holo_green_dark)));
        findViewById(R.id.btnClear).getBackground()
                .setColorFilter(new LightingColorFilter(0xFFFF0000, getResources().getColor(android.R.color.holo_green_dark)));
    }

    private void initialiseActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_background));
    }

    private void initializeListeners() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.passwordLayout);
        iterate(layout);
        EditText et = (EditText) findViewById(R.id.passwordDisplay);
        // Removing the key listener stops typing into the display, so only the keypad buttons
        // change its text.
        et.setKeyListener(null);
    }

    /**
     * Recurses only into children whose class is exactly LinearLayout and wires only views whose
     * class is exactly Button, so subclasses of either are skipped.
     */
    private void iterate(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view.getClass() == Button.class) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        EditText et = (EditText) findViewById(R.id.passwordDisplay);
                        if (clicked.getId() == R.id.btnClear) {
                            et.setText("");
                        } else if (clicked.getId() == R.id.btnDelete) {
                            String s = et.getText().toString();
                            // Deleting on an empty display does nothing.
                            if (s.length() > 0) {
                                s = s.substring(0, s.length() - 1);
                                et.setText(s);
                            }
                        } else if (clicked.getId() == R.id.btnEnter) {
                            if ("setPassword".equals(action)) {
                                String pass = et.getText().toString();
                                // Any length other than four is refused with a toast, and the
                                // entry is kept for correction.
                                if (pass.length() != 4) {
                                    Toast.makeText(getApplicationContext(), R.string.passwordLength, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The confirm step runs as a fresh instance of this activity
                                    // carrying the candidate; this one finishes, so back does not
                                    // return to the first entry.
                                    Intent blockerIntent = new Intent (getApplicationContext(), PasswordActivity.class);
                                    blockerIntent.putExtra("action", "confirmPassword");
                                    blockerIntent.putExtra("newPassword", pass);
                                    startActivity(blockerIntent);
                                    finish();
                                }
                            }
                            else if ("confirmPassword".equals(action)) {
                                String pass = et.getText().toString();
                                // On a match the password is saved and the screen closes; on a
                                // mismatch the display is cleared for another try while the
                                // candidate stays the same.
                                if (pass.equals(newPassword)) {
                                    SettingsHandler sHandler = SettingsHandler.getInstance(getApplicationContext());
                                    sHandler.putString("password", pass);
                                    finish();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), R.string.passwordDoNotMatch, Toast.LENGTH_SHORT).show();
                                    et.setText("");
                                }
                            }
                            else {
                                if (validate()) {
                                    Intent blockerIntent = new Intent (getApplicationContext(), BlockerActivity.class);
                                    blockerIntent.putExtra("auth", true);
                                    startActivity(blockerIntent);
                                    finish();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), R.string.passwordIncorrect, Toast.LENGTH_SHORT).show();
                                    et.setText("");
                                }
                            }
                        } else {
                            String s = et.getText().toString();
                            // Any other button appends its label while the display holds fewer
                            // than four characters; for example, with "123" shown, pressing 4
                            // gives "1234" and further presses are ignored.
                            if (s.length() < 4) {
                                s += ((Button) clicked).getText();
                                et.setText(s);
                            }
                        }
                    }
                });
            }
            if (view.getClass() == LinearLayout.class) {
                iterate((ViewGroup) view);
            }
        }
    }

    /**
     * Compares the entry with the saved password, falling back to "0000" when none has been saved.
     */
    private boolean validate() {
        EditText et = (EditText) findViewById(R.id.passwordDisplay);
        String pass = et.getText().toString();
        SettingsHandler sHandler = SettingsHandler.getInstance(this);
        String pass1 = sHandler.getString("password","0000");
        if (pass1.equals(pass)) {
            return true;
        }
        else {
            return false;
        }
    }

}
