package app.blur;

/**
 * Lets tests in other packages run BlurHelper's work on the calling thread.
 */
public class BlurHelperTestAccess {
    public static void runInline() {
        BlurHelper.executor = Runnable::run;
    }
}
