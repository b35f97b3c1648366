/*
 * Holds an exception, an optional message and an owner, and on run shows an exception dialog. The
 * overload is chosen by whether a message was given.
 */
package de.garritix.ElpaView.views.dialogs.showThreads;

import de.garritix.ElpaView.views.dialogs.ExceptionDialog;

import javafx.stage.Window;

public class ShowExceptionDialogThread extends AbstractDialogThread {

    private Exception e;
    private String message;
    private Window owner;

    public ShowExceptionDialogThread(Exception e, String message, Window owner) {
        this.e = e;
        this.message = message;
        this.owner = owner;
    }

    /**
     * Leaves message null, so run uses the overload without a message.
     */
    public ShowExceptionDialogThread(Exception e, Window owner) {
        this.e = e;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (message == null){
            ExceptionDialog.show(e, owner);
        } else {
            ExceptionDialog.show(e, message, owner);
        }
    }





}
