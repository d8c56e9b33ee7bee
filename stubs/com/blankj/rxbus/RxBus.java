// Stand-in for Blankj RxBus (com.blankj.rxbus), written from the app's callers: post any event,
// subscribe a callback per subscriber (events of the callback's type arrive on the main thread),
// unregister a subscriber to drop all its callbacks.
package com.blankj.rxbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> void subscribe(Object subscriber, Callback<T> callback) {
        Class<?> type = callback.eventType();
        CompositeDisposable group;
        synchronized (subscriptions) {
            group = subscriptions.get(subscriber);
            if (group == null) {
                group = new CompositeDisposable();
                subscriptions.put(subscriber, group);
            }
        }
        group.add(bus.filter(type::isInstance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    @SuppressWarnings("unchecked") T t = (T) event;
                    callback.onEvent(t);
                }));
    }

    public void unregister(Object subscriber) {
        CompositeDisposable group;
        synchronized (subscriptions) {
            group = subscriptions.remove(subscriber);
        }
        if (group != null) {
            group.dispose();
        }
    }

    /** Receives posted events of type T; T is read from the subclass's type argument. */
    public abstract static class Callback<T> {
        public abstract void onEvent(T t);

        Class<?> eventType() {
            Type type = getClass().getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
            return Object.class;
        }
    }
}
