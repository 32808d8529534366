/*
 * Collects a phone number from the user and hands it to the target fragment through
 * OnPhoneSelectedListener, as a BasePhoneNumber stamped with the current time in milliseconds. The
 * factory used decides the arguments: none gives an empty input box with the keyboard shown, a
 * String pre-fills the box, and a String array swaps the input dialog for a multi-choice list.
 * Callers open it with the three-argument show so the target is set, and onCreateDialog copies
 * that target into a field that both delivery paths cast to the listener. Typed numbers first pass
 * a blacklist check and an empty check in onEditorAction, while a contacts button hands picking
 * over to ContactListFragment.
 */
package org.oblarex.blacklist.UI;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Date;

import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Handlers.PhoneHelper;
import org.oblarex.blacklist.Model.BasePhoneNumber;
import org.oblarex.blacklist.R;

public class MyDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    /**
     * Bound to the input box in createView; onEditorAction reads it for both the OK button and the
     * keyboard's done action.
     */
    EditText mEditText;
    /**
     * Receiver of picked numbers, copied from the target fragment in onCreateDialog and also
     * passed on to ContactListFragment.
     */
    Fragment fragment;
    OnPhoneSelectedListener mListener;

    /**
     * Implemented by the target fragment and called once per number delivered, so ticking three
     * boxes in the multi-choice list gives three calls.
     */
    public interface OnPhoneSelectedListener {
        public void onPhoneSelected(BasePhoneNumber phone);
    }

    public static MyDialogFragment newInstance() {
        MyDialogFragment f = new MyDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * Stores a single number under "phoneNumber"; onCreateDialog tests the stored type, and a
     * String here means a pre-filled input box.
     */
    public static MyDialogFragment newInstance(String phoneNumber) {
        MyDialogFragment f = new MyDialogFragment();

        // Supply the phone number as an argument.
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        f.setArguments(args);

        return f;
    }

    /**
     * Uses the same "phoneNumber" key as the String version; the array type makes onCreateDialog
     * show a checklist instead of the input box.
     */
    public static MyDialogFragment newInstance(String[] phoneNumber) {
        MyDialogFragment f = new MyDialogFragment();

        // Supply the phone numbers to choose from as an argument.
        Bundle args = new Bundle();
        args.putStringArray("phoneNumber", phoneNumber);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment manager keeps the target when the dialog is recreated, as after a rotation
        fragment = getTargetFragment();
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(createView())
                .setTitle(getTag())
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Routes OK through the same handling as the keyboard's done
                                // action, so the blacklist and empty checks apply to both.
                                onEditorAction(mEditText, EditorInfo.IME_ACTION_DONE, null);
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }
                )
                .create();
        // createView has already run above, so even in the array case the input view is inflated
        // and the action bar mode is reset, though the returned dialog replaces that view.
        if (getPhoneNumber() != null) {
            if (getPhoneNumber() instanceof String) {
                mEditText.setText(getPhoneNumber().toString());
            } else {
                final String[] items = (String[]) getPhoneNumber();
                // One flag per item, all false at the start, updated as boxes are ticked and read
                // when OK is pressed.
                final boolean[] selections = new boolean[items.length];


                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());

                builder.setMultiChoiceItems(items, selections,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                selections[which] = isChecked;
                            }

                        });

                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Each ticked item becomes its own BasePhoneNumber with the time
                                // of the OK press; for example, ticking items 0 and 2 of three
                                // sends two numbers in list order.
                                for (int i = 0; i < selections.length; i++) {
                                    if (selections[i]) {
                                        OnPhoneSelectedListener activity = (OnPhoneSelectedListener) fragment;
                                        String date = Long.toString(new Date().getTime());
                                        BasePhoneNumber phone = new BasePhoneNumber(items[i],date);
                                        activity.onPhoneSelected(phone);
                                    }
                                }
                            }
                        }
                );
                dialog = builder.create();
            }
        } else {
            // No number was supplied, so the keyboard is asked to open at once for typing.
            mEditText.requestFocus();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    /**
     * Inflates the add-phone layout and wires its checkbox, input box and contacts button; it also
     * sets mEditText, which onCreateDialog uses right after.
     */
    private View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_phone, null);
        mEditText = (EditText) view.findViewById(R.id.txtaddPhone);

        CheckBox isNumeric = (CheckBox) view.findViewById(R.id.chboxIsNumeric);
        isNumeric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked gives a general text keyboard, unchecked a phone keypad.
                if (isChecked) {
                    mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                }
            }
        });

        mEditText.setOnEditorActionListener(this);
        ImageButton btnPhone = (ImageButton) view.findViewById(R.id.btnFromPhone);
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the contact list opens, and the target fragment held in
                // the field is handed on so the contact pick reaches the same receiver.
                dismiss();

                // The selection keeps only contacts with a non-null, non-empty display name, at
                // least one phone number and membership in a visible group, sorted by display name
                // ascending.
                ContactListFragment contactFragment = ContactListFragment.newInstance(
                        ContactsContract.Contacts.CONTENT_URI,
                        new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.CONTACT_STATUS,
                                ContactsContract.Contacts.CONTACT_PRESENCE,
                                ContactsContract.Contacts.PHOTO_ID,
                                ContactsContract.Contacts.LOOKUP_KEY,
                        },
                        new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                        new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                        new int[]{android.R.id.text1},
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC",
                        fragment,
                        "(("
                                + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                                + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                                + ContactsContract.Contacts.DISPLAY_NAME + " != '' AND ("
                                + ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1')))",
                        "display_name",
                        null);
                contactFragment.show(getActivity());
            }
        });
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        return view;
    }

    /**
     * Returns whatever was stored under "phoneNumber": a String, a String array, or null when the
     * no-argument factory was used.
     */
    private Object getPhoneNumber() {
        return getArguments().get("phoneNumber");
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions are not handled here and return false, leaving them to the default
        // behaviour.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            String phoneNumber = mEditText.getText().toString();
            DatabaseHandler db = DatabaseHandler.getInstance(getActivity());
            // The duplicate check compares the international form from PhoneHelper with the stored
            // list, while the number delivered further down is the text as typed.
            if (db.getAllPhonesList().contains(PhoneHelper.getInstance(getActivity()).getInternational(phoneNumber))) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.phoneBlackListed)
                        .setMessage(R.string.phoneBlackListedDesc)

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else if (phoneNumber.equals("")) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.phoneEmpty)
                        .setMessage(R.string.phoneEmptyDesc)

                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                // Only reached for a non-empty number that is not already listed; with no target
                // fragment nothing is sent and false is returned.
                OnPhoneSelectedListener activity = (OnPhoneSelectedListener) fragment;
                String date = Long.toString(new Date().getTime());
                BasePhoneNumber phone = new BasePhoneNumber(mEditText.getText().toString(), date);
                if (activity != null) {
                    activity.onPhoneSelected(phone);
                    dismiss();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The transaction started by show runs later, so setting the target right afterwards still
     * comes before onCreateDialog reads it.
     */
    public void show(FragmentManager manager, String tag, Fragment fragment) {
        super.show(manager, tag);
        setTargetFragment(fragment, 0);
    }


}
