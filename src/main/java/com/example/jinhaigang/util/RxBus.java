/*
 * Provides one process-wide event bus: post wraps each value in a keyed Action, and observe
 * delivers to each subscriber only the data posted under its key. The subject is a PublishSubject,
 * so a subscriber receives only what is posted after it subscribes; nothing is replayed.
 */
package com.example.jinhaigang.util;

import com.example.jinhaigang.model.Action;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {
    private static volatile RxBus instance;
    private final Subject<Object> subject;
    private RxBus() {
        // toSerialized lets post be called from several threads at once while the subject still
        // delivers one event at a time.
        subject = PublishSubject.create().toSerialized();
    }
    public static RxBus getInstance() {
        // Double-checked locking: volatile makes the fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null)
                    instance = new RxBus();
            }
        }
        return instance;
    }
    public void post(String key,Object obj) {
        subject.onNext(new Action(key,obj));
    }
    public <T> Observable<T> observe(final String key, Class<T> type) {
        // If a matching event's data is not of the requested type, cast ends the stream with a
        // ClassCastException.
        return subject

                .ofType(Action.class)
                .filter(new Predicate<Action>() {
                    @Override
                    public boolean test(Action action) throws Exception {
                        // Events match by string equality on the key given to post.
                        return action.key.equals(key);
                    }
                })
                .map(new Function<Action, Object>() {
                    @Override
                    public Object apply(Action action) throws Exception {
                        return action.data;
                    }
                })
                .cast(type);
    }
}
