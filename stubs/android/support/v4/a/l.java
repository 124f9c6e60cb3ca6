/*
 * Stand-in for the support library's DialogFragment under the shrunk name that the dialogs
 * extend (android.support.v4.a.l); no registry serves that name. It hands each call on to the
 * platform's android.app.DialogFragment and holds only the members that the dialogs call.
 */
package android.support.v4.a;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        a(context);
    }

    public void a(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public Dialog b() {
        return getDialog();
    }

    public void b(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a() {
        dismiss();
    }

    public void g(Bundle arguments) {
        setArguments(arguments);
    }

    public Bundle i() {
        return getArguments();
    }

    public Context k() {
        return getContext();
    }
}
