/*
 * Collects a title, a list of strings and a row listener, then shows them as an AlertDialog whose
 * body is a ListView. The setters return the builder so they can be chained before show. Each show
 * builds a new ListView and adapter over the current items.
 */
package com.mirito.shinkong.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A titled list dialog. Tapping a row closes the dialog and reports the row.
 */
public class ListDialogBuilder {

    public interface OnDialogItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    /**
     * Starts empty, so calling show without setItems gives a dialog with no rows.
     */
    private String[] items = new String[0];
    private OnDialogItemClickListener listener;

    public ListDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public ListDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ListDialogBuilder setItems(String[] items) {
        this.items = items;
        return this;
    }

    public ListDialogBuilder setOnItemClickListener(OnDialogItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The title goes straight into the shared AlertDialog.Builder, so it also applies to later
     * show calls.
     */
    public AlertDialog show() {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        // The row listener is attached after the dialog exists because it needs the dialog in
        // order to dismiss it.
        final AlertDialog dialog = builder.setView(listView).show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed; a null listener only closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
        return dialog;
    }
}
