package startup;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import app.task.CrashReportTask;
import app.util.AppInfoUtils;

import config.ConfigManager;

/**
 * Process-wide start-up work, run from WxhApplication.onCreate: gives ConfigManager its storage
 * and installs the handler that reports an uncaught exception (CrashReportTask) before the
 * previous handler ends the process.
 */
public class AppInitializer implements Thread.UncaughtExceptionHandler {

    private static final AppInitializer instance = new AppInitializer();

    private Application application;
    private Thread.UncaughtExceptionHandler previousHandler;

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    public void initialize(Application application) {
        this.application = application;
        ConfigManager.init(application);
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // Waits a short while for the report to be sent; the process ends right after.
            new CrashReportTask(thread, throwable, AppInfoUtils.getVersionName(application), null)
                    .execute().get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            // The report is lost; the crash goes on to the previous handler.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
