package com.sellerex.hbi120;

/**
 * Default handler for uncaught exceptions: saveCrashLog writes the crash report and ends the
 * process.
 */
class LoginCrashHandler implements Thread.UncaughtExceptionHandler {

    final LoginActivity activity;

    LoginCrashHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        activity.saveCrashLog(t, e);
    }
}
