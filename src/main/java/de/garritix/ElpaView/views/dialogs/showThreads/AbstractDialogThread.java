package de.garritix.ElpaView.views.dialogs.showThreads;

import java.util.concurrent.FutureTask;

import javafx.application.Platform;

public abstract class AbstractDialogThread implements Runnable {


    // Schedules this dialog on the JavaFX application thread; callers can wait on the returned task.
    public FutureTask<Void> executeAsFutureTask(){
        // Wrapping this Runnable with a null result lets callers call get() to block until run()
        // has finished on the FX thread.
        FutureTask<Void> futureTask = new FutureTask<>(this, null);
        Platform.runLater(futureTask);
        return futureTask;
    }

    }
