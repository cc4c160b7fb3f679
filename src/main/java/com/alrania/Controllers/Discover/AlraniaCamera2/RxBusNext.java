package com.alrania.Controllers.Discover.AlraniaCamera2;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the picker toolbar's Next clicks to the pages that act on them. One bus lives until
 * reset(); the next getInstance() then starts a fresh one without the old subscribers.
 */
public class RxBusNext {

    public interface Subscriber {
        void onNext(boolean next);
    }

    private static RxBusNext sInstance;
    private final List<Subscriber> mSubscribers = new ArrayList<>();

    private RxBusNext() {
    }

    public static RxBusNext getInstance() {
        if (sInstance == null) {
            sInstance = new RxBusNext();
        }
        return sInstance;
    }

    public void subscribe(Subscriber subscriber) {
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unsubscribe(Subscriber subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void send(boolean next) {
        for (Subscriber subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.onNext(next);
        }
    }

    public void reset() {
        mSubscribers.clear();
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
