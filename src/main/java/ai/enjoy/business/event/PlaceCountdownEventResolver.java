/*
 * Adds a countdown to a CountdownContainer: postCountdown wraps a number of seconds and posts it,
 * and handleEvent hands that number to the container's addCountdown.
 */
package ai.enjoy.business.event;

import ai.enjoy.widgets.countdown.CountdownContainer;

public class PlaceCountdownEventResolver extends EventResolver<PlaceCountdownEventResolver.CountdownEvent> {
    public static void postCountdown(int seconds) {
        EventResolver.post(new CountdownEvent(seconds));
    }

    public static class CountdownEvent {
        private final int seconds;

        public CountdownEvent(int seconds) {
            this.seconds = seconds;
        }

        public int getSeconds() {
            return seconds;
        }
    }

    private final CountdownContainer countdownContainer;

    public PlaceCountdownEventResolver(CountdownContainer countdownContainer) {
        this.countdownContainer = countdownContainer;
    }

    @Override
    public void handleEvent(CountdownEvent event) {
        // The seconds value is not range checked here, so zero or negative values reach
        // addCountdown unchanged; a null container ignores every event.
        if (countdownContainer != null) {
            countdownContainer.addCountdown(event.getSeconds());
        }
    }
}
