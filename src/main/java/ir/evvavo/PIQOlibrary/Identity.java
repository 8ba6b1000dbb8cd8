/*
 * Static entry point that hands a login request and its listener to LoginManager.
 */
package ir.evvavo.PIQOlibrary;

import ir.evvavo.PIQOlibrary.Identitylibrary.LoginManager;
import ir.evvavo.PIQOlibrary.Interface.LoginListener;

public class Identity {

    public static void login(LoginListener loginListener) {
        LoginManager.login(loginListener);
    }
}
