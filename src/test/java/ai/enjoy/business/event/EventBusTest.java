/*
 * Checks two delivery paths: resolvers registered for Ping get each posted Ping on the main looper
 * until they unregister, and a PriorityBlockingQueue of PriorityMessage hands out the higher
 * priority first and, at equal priority, the earlier message. Resolver writes every delivery into
 * a shared log, and the assertions read that log.
 */
package ai.enjoy.business.event;

import ai.enjoy.AppLauncher;
import ai.enjoy.mgr.msgdispatcher.PriorityMessage;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import static org.junit.Assert.assertEquals;

/**
 * The in-process bus: resolvers get the events of their class on the main thread until they
 * unregister, and the dispatcher's queue hands out higher priorities first.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class Ping {
        final int n;

        Ping(int n) {
            this.n = n;
        }
    }

    static class Resolver extends EventResolver<Ping> {
        final String name;
        final List<String> log;

        Resolver(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void handleEvent(Ping event) {
            // Each entry is the resolver's name plus the ping number, so "a1" means resolver a got
            // Ping(1); a delivery off the main looper gets a " off main" suffix, which makes the
            // final list comparison fail.
            log.add(name + event.n + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }
    }

    @Test
    public void resolversGetTheirEventsOnTheMainThreadUntilTheyUnregister() {
        // CopyOnWriteArrayList, because deliveries may append from another thread while the test
        // polls the size.
        List<String> log = new CopyOnWriteArrayList<>();
        Resolver a = new Resolver("a", log);
        Resolver b = new Resolver("b", log);
        a.register(Ping.class);
        b.register(Ping.class);
        EventResolver.post(new Ping(1));
        AppLauncher.idleUntil(() -> log.size() == 2, 5_000);
        a.unregister();
        // A String is not a Ping, so neither resolver should log it; the exact list at the end
        // proves it was skipped.
        EventResolver.post("not a ping");
        EventResolver.post(new Ping(2));
        AppLauncher.idleUntil(() -> log.size() == 3, 5_000);
        // Idles a while longer so a stray delivery (the String, or a late one to a) has time to
        // land before the log is compared.
        AppLauncher.idleUntil(() -> false, 300);
        b.unregister();
        assertEquals(List.of("a1", "b1", "b2"), log);
    }

    @Test
    public void higherPriorityLeavesTheQueueFirstThenTheEarlierPost() throws InterruptedException {
        PriorityBlockingQueue<PriorityMessage> queue = new PriorityBlockingQueue<>();
        PriorityMessage early = new PriorityMessage("early", 0, 0);
        // The sleeps give the messages distinct creation times, so early, urgent and late can be
        // ordered by age when priorities tie.
        Thread.sleep(2);
        PriorityMessage urgent = new PriorityMessage("urgent", 5, 0);
        Thread.sleep(2);
        PriorityMessage late = new PriorityMessage("late", 0, 0);
        // Added in reverse of the expected order, so the queue's ordering, not insertion order,
        // decides what take returns.
        queue.add(late);
        queue.add(urgent);
        queue.add(early);
        assertEquals("urgent", queue.take().getMessage());
        assertEquals("early", queue.take().getMessage());
        assertEquals("late", queue.take().getMessage());
    }
}
