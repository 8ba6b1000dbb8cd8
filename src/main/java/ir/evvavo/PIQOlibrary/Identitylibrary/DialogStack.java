/*
 * Keeps a static last-in-first-out list of dialogs so the newest, or every one, can be dismissed
 * later; init must run before push, which fails on the null list otherwise.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Dialog;

import java.util.ArrayList;

public class DialogStack {
    private static ArrayList<Dialog> dialogs;

    public static void init () {
        dialogs = new ArrayList<>();
    }

    public static void push (Dialog dialog){
        dialogs.add(dialog);
    }

    public static void dismissTop() {
        if (dialogs != null && dialogs.size() > 0
                && dialogs.get(dialogs.size() - 1) != null) {
            dialogs.get(dialogs.size() -1 ).dismiss();
            dialogs.remove(dialogs.size() -1 );
        }
    }

    public static void dismissAll() {
        if (dialogs != null) {
            // Walking from the end lets remove(i) drop entries without shifting the indexes still
            // to visit.
            for (int i = dialogs.size() -1; i >= 0 ; i --) {
                if (dialogs.get(i) != null) {
                    dialogs.get(i).dismiss();
                }

                // Removal happens for null entries too, so the list ends empty.
                dialogs.remove(i);
            }
        }
    }
}
