package com.daldetia.notamapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * This fragment presents the 'contact us' screen.
 */
public class ContactFragment extends Fragment {

    private EditText name;
    private EditText email;
    private ProgressDialog pDialog;
    private EditText message;

    /**
     * Creates an instance of this class.
     *
     * @return New instance of this class.
     */
    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_fragment, container, false);

        // One dialog per view, reused for every send. It is shown while a request is pending and
        // dismissed on every completion path, or with the view.
        this.pDialog = new ProgressDialog(this.getActivity(), ProgressDialog.STYLE_SPINNER);
        this.pDialog.setTitle("Sending Message");
        this.pDialog.setMessage("Please Wait For Delivery Confirmation...");

        this.name = view.findViewById(R.id.Name);
        this.email = view.findViewById(R.id.Email);
        Button SendM = view.findViewById(R.id.Send_Message);
        this.message = view.findViewById(R.id.Message);
        final Spinner spinner = view.findViewById(R.id.reason);

        SendM.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                // Name and message are required and email may be empty. Only the first missing
                // field gets an error on each tap, and whitespace-only text passes.
                if (name.getText().toString().length() == 0) {
                    name.setError("A name is required!");
                } else if (message.getText().toString().length() == 0) {
                    message.setError("Ensure you have included your message!");
                } else {

                    // Displays the progress screen while the user is waiting for a response from the web server.
                    pDialog.show();
                    // Hides the keyboard so it does not sit over the progress dialog.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Obtain the values from the contact us form that the user completed.
                    final String messageText = message.getText().toString();
                    // Sends the spinner's displayed text, not its position.
                    final String reasonText = spinner.getSelectedItem().toString();
                    final String nameText = name.getText().toString();
                    final String emailText = email.getText().toString();

                    // Having obtained the data, send it to the web server script. The request is
                    // tied to this fragment, so a reply that lands after it is detached is dropped.
                    Ion.with(ContactFragment.this)
                            .load(getString(R.string.contactUsScriptAddress))
                            .setBodyParameter("From", "Android App V2+")
                            .setBodyParameter("Message", messageText)
                            .setBodyParameter("Reason", reasonText)
                            .setBodyParameter("Name", nameText)
                            .setBodyParameter("Email", emailText)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {

                                    // A network or parse failure never reaches messageSent, so the
                                    // dialog is dismissed here and the exception text is added to
                                    // the toast.
                                    if (e != null) {
                                        Toast.makeText(getActivity(),
                                                getString(R.string.contactToastFailure) + "(" + e.getLocalizedMessage() + ")",
                                                Toast.LENGTH_LONG).show();

                                        pDialog.dismiss();
                                    } else {
                                        // A JSON reply arrived; whether the send succeeded depends
                                        // on its "success" field.
                                        messageSent(result);
                                    }
                                }
                            });
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // A send still pending leaves the dialog up, and its reply no longer dismisses it.
        this.pDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Expects a boolean "success" field. True clears the form; false keeps the text so the user
     * can send again. A reply without the field throws NullPointerException, which is reported as
     * a failure.
     */
    private void messageSent(JsonObject result) {

        try {
            Boolean success = result.get("success").getAsBoolean();

            if (success) {
                Toast.makeText(getActivity(), R.string.contactToastSuccess,
                        Toast.LENGTH_LONG).show();

                message.setText("");
                name.setText("");
                email.setText("");
            } else {
                Toast.makeText(getActivity(), R.string.contactToastFailure,
                        Toast.LENGTH_LONG).show();
            }

        } catch (ClassCastException | NullPointerException e) {
            Toast.makeText(getActivity(), R.string.contactToastFailure, Toast.LENGTH_LONG).show();
        }

        // Reached on every path, including the caught exceptions, so the dialog never stays open
        // after a reply.
        pDialog.dismiss();
    }
}
