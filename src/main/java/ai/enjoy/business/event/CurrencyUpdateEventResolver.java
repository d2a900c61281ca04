/*
 * Broadcasts currency changes to a callback. The static helpers post an event carrying a type code
 * and an amount. Each registered resolver forwards both ints to the callback it was given, which
 * decides what to refresh. postUpdate sends amount 0, and the decrease and increase helpers carry
 * the heart count.
 */
package ai.enjoy.business.event;

public class CurrencyUpdateEventResolver extends EventResolver<CurrencyUpdateEventResolver.CurrencyUpdateEvent> {


    /**
     * updateType is expected to be one of the CurrencyUpdateEvent codes; the amount is 0 because a
     * plain refresh carries no quantity.
     */
    public static void postUpdate(int updateType) {
        post(new CurrencyUpdateEvent(updateType, 0));
    }

    public static void postDecreaseHeart(int num) {
        post(new CurrencyUpdateEvent(CurrencyUpdateEvent.UPDATE_TYPE_DECREASE_HEART, num));
    }

    public static void postIncreaseHeart(int num) {
        post(new CurrencyUpdateEvent(CurrencyUpdateEvent.UPDATE_TYPE_INCREASE_HEART, num));
    }

    /**
     * When this is null, events are received but do nothing.
     */
    private Runnable runnable;

    public CurrencyUpdateEventResolver(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void handleEvent(CurrencyUpdateEvent event) {
        if (runnable != null) {
            runnable.run(event.getUpdateType(), event.getNum());
        }
    }

    /**
     * Inside this class the name shadows java.lang.Runnable; run receives the type code and the
     * amount.
     */
    public interface Runnable{

        void run(int updateType, int num);
    }


    public static class CurrencyUpdateEvent {

        /**
         * Codes 0 to 3 name what to refresh; codes 4 and 5 are heart changes whose amount is in
         * num.
         */
        public static final int UPDATE_TYPE_ALL = 0;
        public static final int UPDATE_TYPE_COIN = 1;
        public static final int UPDATE_TYPE_HEART = 2;
        public static final int UPDATE_TYPE_ORE = 3;

        public static final int UPDATE_TYPE_DECREASE_HEART = 4;

        public static final int UPDATE_TYPE_INCREASE_HEART = 5;

        private final int updateType;
        private final int num;

        public CurrencyUpdateEvent(int updateType, int num) {
            this.updateType = updateType;
            this.num = num;
        }

        public int getUpdateType() {
            return updateType;
        }


        public int getNum() {
            return num;
        }
    }
}
