package app.rating;

/**
 * What the rate dialog does when the user chooses to send feedback.
 */
@FunctionalInterface
public interface RateConfig {
    void onFeedback();
}
